/*
 * Renders one feed row for an image advertisement. It inflates its own layout, sizes the picture
 * area from the available width, and fills in the author, rating, title, excerpt and picture from
 * the advertisement carried by a Transform. initView must run first, because it assigns every
 * child view and computes the edgeW/edgeH size that binding passes to displayItemImage. setData
 * stores the Transform through the base class and then binds it. onAttachedToWindow later reloads
 * both images from the advertisement kept by the last bind, but only when the row is not inside a
 * list view.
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
import com.drarario.daily.api.model.InsertAdvertisement;
import com.drarario.daily.api.model.InsertTransform;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

import in.srain.cube.image.CubeImageView;

public class TransformItemInsertAdImagesView extends TransformItemView {

    private static final String TAG = TransformItemInsertAdImagesView.class.getSimpleName();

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

    /**
     * Stays at -1 unless initView finds both edgeH and maxW positive; initView is also the only
     * place that reads it.
     */
    private float mScale = -1;
    /**
     * Target picture size in pixels, passed to displayItemImage; both stay zero until initView
     * computes them, so a bind before that requests a zero-sized load.
     */
    private int edgeW = 0;
    private int edgeH = 0;

    public TransformItemInsertAdImagesView(Context context) {
        super(context);
    }

    public TransformItemInsertAdImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformItemInsertAdImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before the first image-ad bind mInsertAdvertisement is null, so the field read throws;
        // the catch absorbs that and any load failure and leaves only a debug log.
        if (!isItemViewInnerListView()) {
            try {
                displayItemImage(mInsertAdvertisement.authorAvatar, avatarImageView, 0, 0, mImageLoader);
                displayItemImage(mInsertAdvertisement.image, mTopicImg, edgeW, edgeH, mImageLoader);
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
        // The handler is set on the loader object passed in, so any other view given the same
        // loader also gets this shape.
        mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }

    /**
     * Assigned only by applyItemTransformTo for image-ad inserts; any other insert leaves the
     * previous advertisement in place.
     */
    private InsertAdvertisement mInsertAdvertisement;

    @Override
    public void setData(Transform o) {
        super.setData(o);
        applyItemTransformTo(o);
    }


    @Override
    public void applyItemTransformTo(Transform o) {
        InsertTransform insert = (o == null) ? null : o.insertTransform;
        // Any other kind of insert, or a null Transform, leaves every child view as it was,
        // including content from an earlier bind.
        if (insert != null && insert.isAdImage()) {
            mInsertAdvertisement = ((InsertAd) insert).advertisement;
            // Exposure is reported on every bind, so rebinding the same row reports it again.
            UmengReporter.onEventWithParams("Action_AD", AnalyticsParams.exposureParams(mInsertAdvertisement.statisticsKey));    // 广告曝光统计
            // The visible prefix is added only while AppConfig.showAdTag is on; otherwise the
            // author name is shown unchanged.
            String adPrefix = AppConfig.showAdTag ? "[帖子广告] " : "";

            userNameTextView.setText(adPrefix + mInsertAdvertisement.authorName);
            mCreateTime.setText(mInsertAdvertisement.tuiguang);
            mAdRatingBar.setRating(mInsertAdvertisement.starIndex);  // 广告等级
            displayItemImage(mInsertAdvertisement.authorAvatar, avatarImageView, 0, 0, mImageLoader);

            titleTextView.setText(mInsertAdvertisement.title);
            String excerpt = mInsertAdvertisement.excerpt;
            mExcerptTextView.setText(excerpt);
            mExcerptTextView.setVisibility(StringUtils.isEmpty(excerpt) ? View.GONE : View.VISIBLE);

            String image = mInsertAdvertisement.image;
            // The load is requested even when image is empty; in that case the surrounding box is
            // hidden right after.
            displayItemImage(mInsertAdvertisement.image, mTopicImg, edgeW, edgeH, mImageLoader);
            mImageBox.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setBeenRead(boolean beenRead) {
        titleTextView.setSelected(beenRead);
    }

    @Override
    protected View initView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_insert_ad_images, null, false);
        this.titleTextView = (TextView) rootView.findViewById(R.id.post_list_title);
        this.mTopicImg = (CubeImageView) rootView.findViewById(R.id.image);
        this.mAdRatingBar = (RatingBar) rootView.findViewById(R.id.ad_index_rating_bar);
        this.mImageBox = (ViewGroup) rootView.findViewById(R.id.image_box);

        // The padding is read but multiplied by zero below, so edgeW always equals maxW.
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_post_cr_images_padding);
        int maxW = getUIAvailableMaxWidth();
        edgeW = (maxW - padding * 0) / 1;
        // Example with maxW 1000: edgeW = 1000, edgeH = (int) 434.78 = 434, mScale = 0.434, and
        // maxH multiplies back to about 434, so the box and the image get nearly the same height.
        edgeH = (int) (edgeW * 0.4347826f);
        Logger.debug("edge", "edgeW -> " + edgeW + "edgeH -> " + edgeH + ", " + padding + ", " + maxW);
        // With a zero width, mScale stays -1 and maxH works out to 0.
        if (edgeH > 0 && maxW > 0) {
            mScale = (float) edgeH / (float) maxW;
        }
        int maxH = (int) (maxW * mScale);
        ViewGroup.LayoutParams layoutParams = mImageBox.getLayoutParams();
        layoutParams.width = maxW;
        layoutParams.height = maxH;
        mImageBox.setLayoutParams(layoutParams);

        layoutParams = mTopicImg.getLayoutParams();
        layoutParams.width = edgeW;
        layoutParams.height = edgeH;
        mTopicImg.setLayoutParams(layoutParams);

        Logger.debug("scale", "params item: h*w = " + edgeH + "*" + maxW);

        this.mCreateTime = (TextView) rootView.findViewById(R.id.createTime);
        this.mExcerptTextView = (TextView) rootView.findViewById(R.id.excerpt);

        this.avatarImageView = (ImageView) rootView.findViewById(R.id.avatar);
        this.userNameTextView = (TextView) rootView.findViewById(R.id.user_name);
        this.userLevelTv = (TextView) rootView.findViewById(R.id.user_level);

        applyItemDivider(rootView.findViewById(R.id.item_view_divider), true);

        // The level label is never filled in this row, so it is always hidden.
        userLevelTv.setVisibility(View.GONE);

        return rootView;
    }


}
