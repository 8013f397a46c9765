/*
 * Shows one danma bubble: an avatar icon beside a text title, inflated from view_danma_item into
 * this layout. Callers set the avatar from a URL or a drawable, the title text and color, and the
 * background of the root child. setTitle also resizes the title's width to fit its content.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.view.image.RoundedImageView;

public class DanmaItemView extends RelativeLayout {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private View mRoot;
    private RoundedImageView mIcon;
    private TextView mTitle;
    /**
     * Avatar placeholder shown while an image loads and after a load fails.
     */
    private DisplayOptions options = new DisplayOptions.OptionsBuilder().setLoadingResId(R.drawable.avatar_default_76)
            .setFailResId(R.drawable.avatar_default_76).build();

    public DanmaItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public DanmaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public DanmaItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        // attachToRoot true places the layout inside this view; the three lookups that follow
        // expect those ids to exist in it.
        View view = mInflater.inflate(R.layout.view_danma_item, this, true);
        mRoot = view.findViewById(R.id.danma_root);
        mTitle = (TextView) view.findViewById(R.id.danma_title);
        mIcon = (RoundedImageView) view.findViewById(R.id.danma_icon);
    }

    /**
     * Width resets to WRAP_CONTENT so an empty or null title doesn't keep an earlier fixed width.
     * Otherwise width is text size × StringUtils.getLength(content) × 1.3, truncated to int:
     * a 30 px text size and a display length of 4 give 156 px.
     */
    private void updateTitleLayoutParam(String content) {
        ViewGroup.LayoutParams layoutParams = mTitle.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!TextUtils.isEmpty(content)) {
                layoutParams.width = (int) ((mTitle.getTextSize()) * StringUtils.getLength(content) * 1.3);
            }
            mTitle.setLayoutParams(layoutParams);
        }
    }

    public void setAvatar(String url) {
        // Loading goes through ImageCacheManager with the avatar placeholder options, so a slow or
        // failed load shows avatar_default_76.
        ImageCacheManager.displayImage(url, this.mIcon, options);
    }
    
    public String getTitle() {
        // Returns the text currently shown, as set by the latest setTitle.
        return mTitle.getText().toString();
    }

    public void setTitle(String content) {
        // The text is set before the width is recomputed from the same content string.
        mTitle.setText(content);
        updateTitleLayoutParam(content);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setDrawable(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setMainBackground(int resId) {
        // The background goes on the danma_root child, not on this RelativeLayout itself.
        mRoot.setBackgroundResource(resId);
    }

    /**
     * Exposes the icon so callers can act on it directly, for example to change its image.
     */
    public ImageView getItemIcon() {
        return mIcon;
    }

}//end of class
