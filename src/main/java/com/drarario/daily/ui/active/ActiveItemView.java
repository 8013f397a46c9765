/*
 * Row view for one active: it shows the cover through ImageLoader2 in a rounded image and the
 * title in two text views. Taps are reported through OnItemClickListener with the active the row
 * currently holds. Every constructor runs initView, which inflates the layout and installs the
 * click handler. setData can be called again to rebind a recycled row, and a tap then reports the
 * most recent non-null active set. ActiveFragment uses it as list rows and HottestActiveView as
 * stacked items.
 */
package com.drarario.daily.ui.active;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Active;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.image.RoundedImageView;

import in.srain.cube.image.ImageLoader;

public class ActiveItemView extends RelativeLayout {

    private static final String TAG = ActiveItemView.class.getSimpleName();

    private Context mContext = null;

    private LayoutInflater mInflater = null;

    private OnItemClickListener mOnItemClickListener;

    private RoundedImageView mCover;

    private TextView mTitle;

    private TextView mTitleHeader;

    /**
     * Set to true at the end of initView and again in onFinishInflate. Both places log its value.
     */
    private boolean isFinishInflate = false;

    private Active mActive;

    private ImageLoader mImageLoader;

    private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();

    /**
     * The same default image is used while loading and on failure.
     */
    private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_140).setLoadingResId(R.drawable.cover_default_140).build();

    public ActiveItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ActiveItemView(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
        initView();
    }

    public ActiveItemView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.mContext = context;
        initView();
    }

    @Override
    protected void onFinishInflate() {
        // Runs only when the view is built from XML inflation. Views created in code already have
        // the flag set by initView.
        super.onFinishInflate();
        isFinishInflate = true;
        Logger.log(TAG, "onFinishInflate isFinishInflate -> " + this.isFinishInflate);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log(TAG, "onDetachedFromWindow");
    }

    private void initView() {
        mInflater = LayoutInflater.from(this.mContext);
        // Inflated with attachToRoot set, so the returned view is this view and the lookups search
        // its own children.
        View view = mInflater.inflate(R.layout.view_item_active, this, true);

        mCover = (RoundedImageView) view.findViewById(R.id.frame_set_image);
        mTitle = (TextView) view.findViewById(R.id.frame_set_title);
        mTitleHeader = (TextView) view.findViewById(R.id.frame_set_title_header);

        // The handler reads mActive when the tap happens, so rebinding through setData changes
        // what a tap reports without reinstalling it. A tap before any setData reports null, which
        // both shown listeners ignore.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mActive);
                }
            }
        });
        isFinishInflate = true;
        Logger.log(TAG, "initView isFinishInflate -> " + this.isFinishInflate);
    }

    public void setImageLoader(ImageLoader loader) {
        this.mImageLoader = loader;
    }

    public void setData(Active active) {
        // A null active leaves the previous cover, titles and mActive in place, so a recycled row
        // keeps showing its old item.
        if (active != null) {
            this.mActive = active;

            // The config object is shared across rebinds, and each call overwrites its url and
            // target view before display.
            mDisplayConfig.type = 1;
            mDisplayConfig.url = active.img;
            mDisplayConfig.imageView = mCover;
            mDisplayConfig.options = options;
            ImageLoader2.display(getContext(), mDisplayConfig);

            mTitle.setText(active.title);
            mTitleHeader.setText(active.title);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        // ActiveFragment replaces this listener on every bind, and only the latest one receives
        // taps.
        this.mOnItemClickListener = l;
    }

    public interface OnItemClickListener {
        public void onItemClick(Active active);
    }
}
