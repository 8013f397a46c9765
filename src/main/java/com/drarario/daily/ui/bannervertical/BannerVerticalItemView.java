/*
 * Renders one banner as a screen-width cover image with a hidden title, and forwards taps to a
 * listener. The layout is inflated into the view itself at construction. setData then stores the
 * banner and sizes the container from the banner set's aspect ratio and the screen width. It then
 * asks ImageLoader2 to load the image at that size, with placeholder drawables for loading and
 * failure. A tap anywhere on the view reports the last banner given to setData.
 */
package com.drarario.daily.ui.bannervertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.api.model.BannersResult.BannerData;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.util.LocalDisplay;

public class BannerVerticalItemView extends RelativeLayout {

    /** TAG */
    private static final String TAG = BannerVerticalItemView.class.getSimpleName();

    private Context mContext = null;
    private LayoutInflater mInflater = null;

    /**
     * Pixel size last computed by setData, handed to the image loader as the target size.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * initView already sets this to true, so it is true for views built in code as well as
     * inflated ones.
     */
    private boolean isFinishInflate = false; // 是否initView

    @SuppressWarnings("unused")
    private ImageLoader mImageLoader;

    private ViewGroup mViewGroup;
    private CubeImageView mCover;
    /**
     * Banner reported on click; stays null until setData receives a non-null banner.
     */
    private BannersResult.Banner mActive;
    private TextView mTitleTextView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * One config object is reused on every setData call, with its fields overwritten each time.
     */
    private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();

    private DisplayOptions options = new DisplayOptions.OptionsBuilder()
        .setFailResId(R.drawable.ic_loading_post)
        .setLoadingResId(R.drawable.ic_loading_post)
        .build();
    
    public BannerVerticalItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public BannerVerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public BannerVerticalItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        isFinishInflate = true;
        Logger.debug(TAG, "onFinishInflate isFinishInflate -> " + isFinishInflate);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow");
    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        View v = mInflater.inflate(R.layout.view_item_banner_vertical, this, true);
        mViewGroup = (ViewGroup) v.findViewById(R.id.slider_banner_item_layout);
        mCover = (CubeImageView) v.findViewById(R.id.slider_banner_item_image);
        // With fixed bounds and centre crop, the image fills the container sized by setData and is
        // cropped rather than resizing the view.
        mCover.setAdjustViewBounds(false);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mTitleTextView = (TextView) v.findViewById(R.id.slider_banner_item_title);
        
        // The listener is read at tap time, so setOnItemClickListener may be called after
        // construction or replaced on rebind.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mActive);
                }
            }
        });
        
        isFinishInflate = true;
        Logger.debug(TAG, "initView isFinishInflate -> " + isFinishInflate);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setData(BannerData bannerData, BannersResult.Banner active) {
        // A null banner leaves the view unchanged; for any other banner, bannerData and its size
        // must be non-null.
        if (active != null) {
            mActive = active;

            int width = LocalDisplay.SCREEN_WIDTH_PIXELS;
            // Height keeps the set's aspect ratio at screen width: a size of 750 by 375 on a
            // 1080-pixel screen gives 375/750 = 0.5, so 540. The float cast avoids integer
            // division, which would give 0 here.
            int height = (int) (((float)bannerData.size.height / bannerData.size.width) * width);

            ViewGroup.LayoutParams lp = mViewGroup.getLayoutParams();
            // Without layout params the container keeps its own size, but the computed size is
            // still sent to the image loader.
            if (lp != null) {
                lp.width = width;
                lp.height = height;
                mViewGroup.setLayoutParams(lp);
            }

            viewWidth = width;
            viewHeight = height;
            mDisplayConfig.type = 1;
            mDisplayConfig.url = active.image;
            mDisplayConfig.imageView = mCover;
            mDisplayConfig.width = viewWidth;
            mDisplayConfig.height = viewHeight;
            mDisplayConfig.options = options;
            ImageLoader2.display(getContext(), mDisplayConfig);

            mTitleTextView.setText(active.title);
            // The title text is set but hidden with INVISIBLE, which keeps its layout space.
            mTitleTextView.setVisibility(INVISIBLE);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(BannersResult.Banner active);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

}
