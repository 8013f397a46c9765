/*
 * Compound view that inflates view_message_stat into itself and drives three children: an icon, a
 * title and a box whose selected state marks the tab. The icon comes either from a drawable
 * resource or from a URL loaded by ImageLoader2, which uses avatar_default_50 while loading and on
 * failure. Every constructor runs initViews, so the child fields are assigned before any setter
 * can be called.
 */
package com.drarario.daily.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

public class MessageStatView extends LinearLayout {

    private ImageView mImageView;
    private TextView mTextView;
    private View mViewBox;

    /**
     * One config object is reused for every URL load; each setIcon(String) call overwrites its
     * url, target view and options before handing it to display.
     */
    private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
    private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.avatar_default_50).setLoadingResId(R.drawable.avatar_default_50).build();

    public MessageStatView(Context context) {
        super(context);
        initViews();
    }

    public MessageStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @SuppressLint("NewApi")
    public MessageStatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot set to true the returned view is this layout itself, so the lookups
        // below search the freshly inflated children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_message_stat, this, true);

        mImageView = (ImageView) v.findViewById(R.id.tab_icon);
        mTextView = (TextView) v.findViewById(R.id.tab_title);

        mViewBox = v.findViewById(R.id.tab_box);
    }

    /**
     * A null drawable clears the image and uses INVISIBLE rather than GONE, so the icon keeps its
     * space and the title does not shift.
     */
    private void setIcon(Drawable drawable) {
        if (drawable != null) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageDrawable(drawable);
        } else {
            mImageView.setImageDrawable(null);
            mImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setTitleVisibility(int visibility) {
        mTextView.setVisibility(visibility);
    }

    public void setIcon(int resid) {
        this.setIcon(getContext().getResources().getDrawable(resid));
    }

    public void setText(int resid) {
        setText(getContext().getString(resid));
    }

    /**
     * Visibility is not changed here, so an icon hidden earlier by a null drawable stays invisible
     * while the URL image loads into it.
     */
    public void setIcon(String url) {
        this.mDisplayConfig.url = url;
        this.mDisplayConfig.imageView = mImageView;
        this.mDisplayConfig.options = this.options;
        ImageLoader2.display(this.getContext(), this.mDisplayConfig);
    }

    public void setTitle(String title) {
        setText(title);
    }

    /**
     * GONE rather than INVISIBLE, so a disabled tab takes no room in its parent.
     */
    public void enable(boolean enable) {
        this.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setTab(int iconId, String title) {
        setIcon(iconId);
        setTitle(title);
    }

    /**
     * Only the inner box is marked selected, so state-dependent drawables on that box react while
     * this view's own selected state is left as it was.
     */
    public void setTabSelected(boolean selected) {
        mViewBox.setSelected(selected);
    }

}
