/*
 * Composite button of an icon, a title, a corner badge and a box view inflated from one layout,
 * used here by OperateTopicItemBar. Each part can be set or hidden on its own. The enable methods
 * either show a part, hide it with INVISIBLE to keep its space, or hide it with GONE, and hiding
 * the title also narrows it. Icons come from drawable resources, and a null drawable leaves an
 * empty, invisible slot.
 */
package com.drarario.daily.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;

public class OperateView extends LinearLayout {

	private ImageView mImageView;
	private TextView mTextView;
	private TextView mBadgeView;
	private View mViewBox;

	public OperateView(Context context) {
		super(context);
		initViews();
	}

	public OperateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@SuppressLint("NewApi")
	public OperateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Keeps references to the four children found by id in the inflated layout; every other method
	 * works through them.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.view_custom_operate, this, true);
		mImageView = (ImageView) view.findViewById(R.id.tab_icon);
		mTextView = (TextView) view.findViewById(R.id.tab_title);
		mBadgeView = (TextView) view.findViewById(R.id.tab_corner);
		mViewBox = view.findViewById(R.id.tab_box);
	}

	/**
	 * A null drawable clears the image and uses INVISIBLE rather than GONE, so the icon's space is
	 * kept.
	 */
	private void setIcon(Drawable drawable) {
		if (null != drawable) {
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setImageDrawable(drawable);
		} else {
			mImageView.setImageDrawable(null);
			mImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets both dimensions to WRAP_CONTENT so the icon takes its drawable's own size; it writes
	 * into the existing layout params, so the image must already have them.
	 */
	public void wrapImageView() {
		ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mImageView.setLayoutParams(layoutParams);
	}

	public ImageView getIconImageView() {
		return mImageView;
	}

	private void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setBadge(String text) {
		mBadgeView.setText(text);
	}

	/**
	 * Shown means VISIBLE; when hidden, occupiedInvisibleMode is used only if it is INVISIBLE or
	 * GONE, so enableBadge(false, View.VISIBLE) ends up GONE.
	 */
	public void enableBadge(boolean enabled, int occupiedInvisibleMode) {
		int occupiedMode = enabled ? this.VISIBLE
				: ((View.INVISIBLE == occupiedInvisibleMode || View.GONE == occupiedInvisibleMode) ? occupiedInvisibleMode : View.GONE);
		mBadgeView.setVisibility(enabled ? View.VISIBLE : occupiedMode);
	}

	public void enableIcon(boolean enabled, int occupiedInvisibleMode) {
		int occupiedMode = enabled ? this.VISIBLE
				: ((View.INVISIBLE == occupiedInvisibleMode || View.GONE == occupiedInvisibleMode) ? occupiedInvisibleMode : View.GONE);
		mImageView.setVisibility(enabled ? View.VISIBLE : occupiedMode);
	}

	/**
	 * Besides visibility, sets min and max ems to the same value, fixing the title at two ems when
	 * shown and one em when hidden.
	 */
	public void enableTitle(boolean enabled, int occupiedInvisibleMode) {
		int occupiedMode = enabled ? this.VISIBLE
				: ((View.INVISIBLE == occupiedInvisibleMode || View.GONE == occupiedInvisibleMode) ? occupiedInvisibleMode : View.GONE);
		mTextView.setVisibility(enabled ? View.VISIBLE : occupiedMode);
		mTextView.setMinEms(enabled ? 2 : 1);
		mTextView.setMaxEms(enabled ? 2 : 1);
	}

	/**
	 * Resolves the resource and goes through the drawable overload, so an icon blanked by a null
	 * drawable becomes visible again.
	 */
	public void setIcon(int resId) {
		setIcon(getContext().getResources().getDrawable(resId));
	}

	/**
	 * Sets an exact pixel size; when the image has no layout params, nothing changes.
	 */
	private void setIconSize(int w, int h) {
		ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
		if (null != layoutParams) {
			layoutParams.width = w;
			layoutParams.height = h;
			mImageView.setLayoutParams(layoutParams);
		}
	}

	public void setText(int resid) {
		setText(getContext().getString(resid));
	}

	public void setTitle(String title) {
		setText(title);
	}

	public void setTab(int resid, String title) {
		setIcon(resid);
		setTitle(title);
	}

	/**
	 * Marks only the box view as selected, not the icon or the title.
	 */
	public void setTabSelected(boolean selected) {
		mViewBox.setSelected(selected);
	}

}
