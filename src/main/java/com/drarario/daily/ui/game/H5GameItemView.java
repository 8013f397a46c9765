/*
 * List cell for one H5 game, showing a cover icon, name, description and an optional section
 * header above it. Each constructor inflates view_item_h5_game into this layout and finds its
 * views. setData keeps the game, loads its icon through ImageLoader2 with cover_default_140 as the
 * loading and failure image, fills the text fields and toggles the header. The attach, detach and
 * finish-inflate overrides only log.
 */
package com.drarario.daily.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.H5Game;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.ui.material.set.FramesetItemView;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.image.RoundedImageView;

import in.srain.cube.image.ImageLoader;

public class H5GameItemView extends RelativeLayout {

    private static final String TAG = FramesetItemView.class.getSimpleName();

    private Context mContext = null;
    private LayoutInflater mInflater = null;

    /**
     * Set to true at the end of initView and again in onFinishInflate, so it is already true when
     * any constructor returns.
     */
    private boolean isFinishInflate = false;

    private int mode = 1;
    private int holder = R.drawable.cover_default_140;
    /**
     * One DisplayConfig per view. Each setData call overwrites its tag, url, target view and
     * options before display.
     */
    private com.drarario.daily.logic.image.ImageLoader2.DisplayConfig mDisplayConfig = new com.drarario.daily.logic.image.ImageLoader2.DisplayConfig(
            mode, holder, holder);
    private DisplayOptions options = new DisplayOptions.OptionsBuilder()
            .setFailResId(R.drawable.cover_default_140)
            .setLoadingResId(R.drawable.cover_default_140).build();

    private ImageLoader mImageLoader;

    private RoundedImageView mCover;

    private TextView mTitleHeader;
    private TextView mTitle;
    private TextView mUseLimit;
    private TextView mDownloadText;

    private H5Game mH5Game;

    private OnOperateClickListener mOnOperateClickListener;

    public H5GameItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public H5GameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public H5GameItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        isFinishInflate = true;
        Logger.i(TAG, "onFinishInflate isFinishInflate -> " + isFinishInflate);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.i(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.i(TAG, "onDetachedFromWindow");
    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        // Because attachToRoot is true, the returned View is this layout, and the lookups below
        // find the inflated children.
        View view = mInflater.inflate(R.layout.view_item_h5_game, this, true);

        mCover = (RoundedImageView) view.findViewById(R.id.frame_set_image);
        mTitle = (TextView) view.findViewById(R.id.frame_set_title);
        mUseLimit = (TextView) view.findViewById(R.id.frame_set_use_limit);
        mTitleHeader = (TextView) view.findViewById(R.id.frame_set_title_header);
        mDownloadText = (TextView) view.findViewById(R.id.material_pkg_download);

        isFinishInflate = true;
        Logger.i(TAG, "initView isFinishInflate -> " + isFinishInflate);
    }

    /**
     * Only stored. setData does not copy it into mDisplayConfig, so the image request uses
     * whatever loader the config already holds.
     */
    public void setImageLoader(ImageLoader loader) {
        mImageLoader = loader;
    }

    public void setData(H5Game h5Game, boolean showTitleHeader) {
        // A null game changes nothing and keeps the previous icon, texts and header visibility.
        // Otherwise every field is rewritten, so a reused cell shows only the new game.
        if (h5Game != null) {
            mH5Game = h5Game;
            mDisplayConfig.tag = getClass().getName();
            mDisplayConfig.url = h5Game.icon;
            mDisplayConfig.imageView = mCover;
            mDisplayConfig.options = options;
            com.drarario.daily.logic.image.ImageLoader2.display(getContext(), mDisplayConfig);

            mTitle.setText(h5Game.name);
            mUseLimit.setText(h5Game.desc);

            // The header label takes up no space unless showTitleHeader is true.
            mTitleHeader.setVisibility(showTitleHeader ? VISIBLE : GONE);
        }
    }

    public void setOnOperateClickListener(OnOperateClickListener onOperateClickListener) {
        this.mOnOperateClickListener = onOperateClickListener;
    }

    public interface OnOperateClickListener {
        public void onOperateClick(H5Game h5Game);
    }

}
