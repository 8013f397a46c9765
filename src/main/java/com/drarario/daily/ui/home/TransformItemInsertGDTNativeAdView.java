/*
 * Renders one feed row for a native advertisement object (NativeADDataRef from the ad SDK) by
 * reusing the post-item slots. The ad title goes in the author-name slot, its icon in the avatar,
 * its description in the excerpt and its image in a full-width box. initView assigns the child
 * views, and initUILayoutParams then sizes the image box from the available width; it must follow
 * initView because it reads mImageBox. setData binds the Transform and reports an exposure to the
 * SDK, and onAttachedToWindow reloads both images for rows outside a list view.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.InsertAd;
import com.drarario.daily.api.model.InsertTransform;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.qq.e.ads.nativ.NativeADDataRef;

import in.srain.cube.image.CubeImageView;

public class TransformItemInsertGDTNativeAdView extends TransformItemView {

    private static final String TAG = TransformItemInsertGDTNativeAdView.class.getSimpleName();

    private TextView titleTextView;
    private TextView mCreateTime;
    private TextView mExcerptTextView;
    private CubeImageView mTopicImg;
    private ViewGroup mImageBox;

    private ImageView avatarImageView;
    private TextView userNameTextView;
    private RatingBar mAdRatingBar;
    private TextView userLevelTv;

    private in.srain.cube.image.ImageLoader mImageLoader;
    private boolean mInit = false;

    private float mScale = -1;
    /**
     * imageWidth and imageHeight stay zero until initUILayoutParams runs, so a bind before then
     * asks for the image at zero size.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    public TransformItemInsertGDTNativeAdView(Context context) {
        super(context);
    }

    public TransformItemInsertGDTNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformItemInsertGDTNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mInsertAdItem is null until the first native-ad bind, so these calls throw before then;
        // the catch keeps attaching from failing and only logs.
        if (!isItemViewInnerListView()) {
            try {
                displayItemImage(mInsertAdItem.getIconUrl(), avatarImageView, 0, 0, mImageLoader);
                displayItemImage(mInsertAdItem.getImgUrl(), mTopicImg, imageWidth, imageHeight, mImageLoader);
                Logger.debug(this.getClass().getSimpleName(), "onAttachedToWindow set image completed.");
            } catch (Exception e) {
                Logger.debug(this.getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }

    /**
     * Assigned only for native-ad inserts; other inserts keep whichever ad was bound last.
     */
    private NativeADDataRef mInsertAdItem;

    @Override
    public void setData(Transform o) {
        super.setData(o);
        applyItemTransformTo(o);
    }


    @Override
    public void applyItemTransformTo(Transform o) {
        InsertTransform insert = (o == null) ? null : o.insertTransform;
        // Only native-ad inserts are bound; any other insert, or a null Transform, changes
        // nothing.
        if (insert != null && insert.isNativeAd()) {
            mInsertAdItem = ((InsertAd) insert).advertisementNativeAd;

            String adPrefix = AppConfig.showAdTag ? "[广点通广告] " : "";
            userNameTextView.setText(adPrefix + mInsertAdItem.getTitle());
            int rating = mInsertAdItem.getAPPScore();
            // A score of zero or less skips setRating, so the bar keeps whatever rating it already
            // showed.
            if (rating > 0) {
                mAdRatingBar.setRating(mInsertAdItem.getAPPScore());
            }
            displayItemImage(mInsertAdItem.getIconUrl(), avatarImageView, 0, 0, mImageLoader);

            titleTextView.setText(mInsertAdItem.getDesc());
            // The description is written into the title, but the title is hidden and the same text
            // is shown through the excerpt, which is itself hidden when empty; setBeenRead
            // therefore toggles a view that is not shown.
            titleTextView.setVisibility(View.GONE);
            String excerpt = mInsertAdItem.getDesc();
            mExcerptTextView.setText(excerpt);
            mExcerptTextView.setVisibility(StringUtils.isEmpty(excerpt) ? View.GONE : View.VISIBLE);

            String image = mInsertAdItem.getImgUrl();
            displayItemImage(mInsertAdItem.getImgUrl(), mTopicImg, imageWidth, imageHeight, mImageLoader);
            mImageBox.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);
            // The SDK is told of the exposure with the row's container view on every bind, so
            // rebinding the same ad reports it again.
            mInsertAdItem.onExposured(mItemViewContainer);
        }
    }

    @Override
    public void setBeenRead(boolean beenRead) {
        titleTextView.setSelected(beenRead);
    }

    @Override
    protected View initView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_insert_ad_gdt_nativead, null, false);
        this.titleTextView = (TextView) rootView.findViewById(R.id.post_list_title);
        this.mTopicImg = (CubeImageView) rootView.findViewById(R.id.image);
        this.mAdRatingBar = (RatingBar) rootView.findViewById(R.id.ad_index_rating_bar);
        this.mImageBox = (ViewGroup) rootView.findViewById(R.id.image_box);

        this.mCreateTime = (TextView) rootView.findViewById(R.id.createTime);
        this.mExcerptTextView = (TextView) rootView.findViewById(R.id.excerpt);

        this.avatarImageView = (ImageView) rootView.findViewById(R.id.avatar);
        this.userNameTextView = (TextView) rootView.findViewById(R.id.user_name);
        this.userLevelTv = (TextView) rootView.findViewById(R.id.user_level);

        applyItemDivider(rootView.findViewById(R.id.item_view_divider), true);

        // The level label is never filled here, so it is always hidden.
        userLevelTv.setVisibility(View.GONE);

        return rootView;
    }


    @Override
    public void initUILayoutParams() {
        super.initUILayoutParams();
        // The ratio is fixed at 720 over 1280, giving mScale 0.5625; with an available width of
        // 1000, imageHeight = (int) 562.5 = 562. Only the image box is resized here; the image
        // view's own layout params are left alone, and it receives imageWidth and imageHeight only
        // as the load size.
        int reqHeight = 720;
        int reqWidth = 1280;
        mScale = (float) reqHeight / (float) reqWidth;
        imageWidth = getUIAvailableMaxWidth();
        imageHeight = (int) (imageWidth * mScale);

        Logger.debug("scale", "params item: h*w = " + reqHeight + "*" + reqWidth);

        ViewGroup.LayoutParams layoutParams = mImageBox.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        mImageBox.setLayoutParams(layoutParams);
    }
}
