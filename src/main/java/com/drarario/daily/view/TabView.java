package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;

/**
 * One tab of the main navigation bar: icon over title, with a dot for unread messages. Icon and
 * title follow the tab's selected state.
 */
public class TabView extends LinearLayout {
	private ImageView mIcon;
	private TextView mTitle;
	private ImageView mMessageTip;

	public TabView(Context context) {
		super(context);
		initView();
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item, this, true);
		mIcon = (ImageView) findViewById(R.id.tab_view_icon);
		mTitle = (TextView) findViewById(R.id.tab_view_title);
		mMessageTip = (ImageView) findViewById(R.id.tab_view_tip);
	}

	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** colorResId: a color or a color state list resource */
	public void setTextColor(int colorResId) {
		mTitle.setTextColor(getResources().getColorStateList(colorResId));
	}

	public void setTabSelected(boolean selected) {
		setSelected(selected);
	}

	public void showMessageTip(boolean show) {
		mMessageTip.setVisibility(show ? VISIBLE : GONE);
	}
}
