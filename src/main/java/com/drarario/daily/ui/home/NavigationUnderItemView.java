/*
 * Renders a single under-navigation item: it inflates a layout containing one TextView, and
 * setData shows a Tag's name with the view's selected state taken from tag.selectEnable.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;

public class NavigationUnderItemView extends RelativeLayout {

	private Context mContext;

	private TextView tagTv;

	public NavigationUnderItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public NavigationUnderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public NavigationUnderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}


	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_navigation_under_layout, this, true);
		tagTv = (TextView) view.findViewById(R.id.topic_name);
	}

	public void setData(Tag tag){
		// A null tag leaves the text and selection unchanged, so a reused view keeps showing its
		// previous tag.
		if(tag != null){
			tagTv.setText(tag.tagName);
			// setSelected drives any state-dependent styling in the item layout.
			tagTv.setSelected(tag.selectEnable);
		}
	}
}
