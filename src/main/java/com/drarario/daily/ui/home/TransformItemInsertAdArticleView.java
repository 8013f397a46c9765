/*
 * Shows an inserted advertisement entry in a feed list. applyItemTransformTo accepts a Transform
 * only when its insertTransform reports itself as an ad, casts it to InsertAd and keeps its
 * advertisement in mInsertAdvertisement. Binding reports an exposure event and sets the title,
 * star rating and cover, hiding the cover when the ad has no image. onAttachedToWindow reloads the
 * cover from the kept advertisement when the view is not inside a list.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

import in.srain.cube.image.CubeImageView;

public class TransformItemInsertAdArticleView extends TransformItemView {

    private static final String TAG = TransformItemInsertAdArticleView.class.getSimpleName();

    private TextView titleTextView;
    private CubeImageView coverImageView;
    private RatingBar mAdRatingBar;
    private in.srain.cube.image.ImageLoader mImageLoader;
    /**
     * Null until an ad is bound; onAttachedToWindow catches the resulting exception and only logs
     * it.
     */
    private InsertAdvertisement mInsertAdvertisement;

    public TransformItemInsertAdArticleView(Context context) {
        super(context);
    }

    public TransformItemInsertAdArticleView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public TransformItemInsertAdArticleView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isItemViewInnerListView()) {
            try {
                // Width and height 0 are passed, so no explicit target size is requested, the same
                // as when binding.
                displayItemImage(mInsertAdvertisement.image, coverImageView, 0, 0, mImageLoader);
                Logger.debug(getClass().getSimpleName(), "onAttachedToWindow set image completed.");
            } catch (Exception e) {
                Logger.debug(getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageLoader(in.srain.cube.image.ImageLoader il) {
        this.mImageLoader = il;
        // Uses the same shape handler as the image post item, set on the shared loader instance.
        this.mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }

    @Override
    public void setData(Transform t) {
        super.setData(t);
        applyItemTransformTo(t);
    }

    @Override
    public void applyItemTransformTo(Transform t) {
        final InsertTransform insertTransform = t == null ? null : t.insertTransform;
        // Non-ad or missing insert transforms leave the view showing its previous content.
        if (insertTransform != null && insertTransform.isAd()) {
            mInsertAdvertisement = ((InsertAd) insertTransform).advertisement;

            // The exposure event is sent on every bind, so rebinding the same ad reports it again.
            UmengReporter.onEventWithParams("Action_AD",
                    AnalyticsParams.exposureParams(mInsertAdvertisement.statisticsKey));

            // The marker prefix is added only in debug mode; otherwise the title is shown as is.
            String advertisementMark = AppConfig.debugMode ? "[\u8d44\u8baf\u5e7f\u544a] " : "";
            titleTextView.setText(advertisementMark + mInsertAdvertisement.title);

            mAdRatingBar.setRating(mInsertAdvertisement.starIndex);
            displayItemImage(mInsertAdvertisement.image, coverImageView, 0, 0, mImageLoader);
            // The cover is still requested before its visibility is set, and it is hidden when the
            // image string is null or empty.
            coverImageView.setVisibility(TextUtils.isEmpty(mInsertAdvertisement.image) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Ad items show no read state, so this is a no-op.
     */
    @Override
    public void setBeenRead(boolean beenRead) {
    }

    @Override
    protected View initView() {
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.view_item_transform_insert_ad_article, null, false);
        titleTextView = (TextView) itemView.findViewById(R.id.post_list_title);
        coverImageView = (CubeImageView) itemView.findViewById(R.id.post_list_cover);
        mAdRatingBar = (RatingBar) itemView.findViewById(R.id.ad_index_rating_bar);
        // The same divider handling as other feed items, applied once when the layout is inflated.
        applyItemDivider(itemView.findViewById(R.id.item_view_divider), true);
        return itemView;
    }

}
