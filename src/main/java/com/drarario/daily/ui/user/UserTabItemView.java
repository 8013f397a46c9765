/*
 * A tab header that inflates view_custom_user_tab into itself and offers setters for its title
 * text, count text, shared text colour, fake-bold style and the selected state of its tab_box
 * view.
 */
package com.drarario.daily.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.ui.ViewUtils;

public class UserTabItemView extends LinearLayout {

	private TextView mTitleView;
	private TextView mCountView;
	private View mViewBox;

	public UserTabItemView(Context context) {
		super(context);
		this.initViews();
	}

	public UserTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}

	@SuppressLint("NewApi")
	public UserTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.view_custom_user_tab, this, true);
		this.mTitleView = (TextView) view.findViewById(R.id.tab_title);
		this.mCountView = (TextView) view.findViewById(R.id.tab_count);
		this.mViewBox = view.findViewById(R.id.tab_box);
	}

	/**
	 * Takes a colour resource id, not a colour value; the id is resolved and applied to both the
	 * title and the count.
	 */
	public void setTextColor(int color) {
		this.mTitleView.setTextColor(this.getResources().getColor(color));
		this.mCountView.setTextColor(this.getResources().getColor(color));
	}

	private void setText(CharSequence text) {
		this.mTitleView.setText(text);
	}

	public void setTitle(int id) {
		this.setText(this.getContext().getString(id));
	}

	public void setTitle(String title) {
		this.setText(title);
	}

	/**
	 * Negative counts are shown as zero, so -3 displays "0" and 12 displays "12".
	 */
	public void setCount(int count) {
		if (count < 0) {
			count = 0;
		}
		this.mCountView.setText(count + "");
	}

	/**
	 * The same fake-bold flag goes to both title and count, so the two always change together.
	 */
	public void setTextStyle(boolean isTitle) {
		ViewUtils.setFakeBold(this.mTitleView, isTitle);
		ViewUtils.setFakeBold(this.mCountView, isTitle);
	}

	/**
	 * Sets the selected state on the tab_box view, not on this layout.
	 */
	public void setTabSelected(boolean selected) {
		mViewBox.setSelected(selected);
	}
}
