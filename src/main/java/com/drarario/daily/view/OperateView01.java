/*
 * Composite button of an icon, a title, a corner badge and a box view inflated from one layout,
 * used here by OperateItemBar01. It follows OperateView but adds public icon sizing, title text
 * size and a title color looked up through ThemeColors. A shown title is three ems wide instead of
 * two. The enable methods show a part or hide it, either with INVISIBLE, which keeps its space, or
 * with GONE, which drops it.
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
import skin.loader.lib.core.manager.ThemeColors;

public class OperateView01 extends LinearLayout {

	private ImageView mImageView;
	private TextView mTextView;
	private TextView mBadgeView;
	private View mViewBox;

	public OperateView01(Context context) {
		super(context);
		initViews();
	}

	public OperateView01(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@SuppressLint("NewApi")
	public OperateView01(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Keeps references to the four children found by id in the inflated layout; all later calls go
	 * through them.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.view_custom_operate_01, this, true);
		mImageView = (ImageView) view.findViewById(R.id.tab_icon);
		mTextView = (TextView) view.findViewById(R.id.tab_title);
		mBadgeView = (TextView) view.findViewById(R.id.tab_corner);
		mViewBox = view.findViewById(R.id.tab_box);
	}

	/**
	 * A non-null drawable also makes the icon visible again, while null clears it and keeps its
	 * space with INVISIBLE.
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
	 * Writes WRAP_CONTENT into the existing layout params so the icon takes its drawable's size,
	 * replacing any size set earlier by setIconSize.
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

	/**
	 * TextView.setTextSize with a bare float uses scaled pixels, so setTitleSize values are in sp.
	 */
	private void setTextSize(float size) {
		mTextView.setTextSize(size);
	}

	/**
	 * colorId is a resource id resolved through the ThemeColors singleton rather than the Context,
	 * so callers pass R.color ids, not packed color values.
	 */
	private void setTextColor(int colorId) {
		mTextView.setTextColor(ThemeColors.getInstance().getColor(colorId));
	}

	public void setBadge(String text) {
		mBadgeView.setText(text);
	}

	/**
	 * When hidden, occupiedInvisibleMode is used only if it is INVISIBLE or GONE; any other value,
	 * such as View.VISIBLE, becomes GONE.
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
	 * Min and max ems are set to the same value, fixing the title at three ems when shown and one
	 * em when hidden.
	 */
	public void enableTitle(boolean enabled, int occupiedInvisibleMode) {
		int occupiedMode = enabled ? this.VISIBLE
				: ((View.INVISIBLE == occupiedInvisibleMode || View.GONE == occupiedInvisibleMode) ? occupiedInvisibleMode : View.GONE);
		mTextView.setVisibility(enabled ? View.VISIBLE : occupiedMode);
		mTextView.setMinEms(enabled ? 3 : 1);
		mTextView.setMaxEms(enabled ? 3 : 1);
	}

	public void setIcon(int resId) {
		setIcon(getContext().getResources().getDrawable(resId));
	}

	/**
	 * Applies an exact pixel width and height, as OperateItemBar01.setIcon does for its square
	 * icons; nothing changes when the image has no layout params.
	 */
	public void setIconSize(int w, int h) {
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

	public void setTitleSize(float size) {
		setTextSize(size);
	}

	/**
	 * Takes a color resource id, the kind setLikeTitleColor and setPraiseTitleColor pass, not a
	 * packed color value.
	 */
	public void setTitleColor(int colorId) {
		setTextColor(colorId);
	}

	public void setTab(int resid, String title) {
		setIcon(resid);
		setTitle(title);
	}

	/**
	 * Selects only the box view, while OperateItemBar01's setLike and setPraise call setSelected
	 * on the whole view.
	 */
	public void setTabSelected(boolean selected) {
		mViewBox.setSelected(selected);
	}

}
