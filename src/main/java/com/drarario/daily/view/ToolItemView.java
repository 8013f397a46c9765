/*
 * Inflates an icon-and-label row and fills it from a ToolTip.ToolItem. setToolItem must run after
 * construction, because initView only looks up the two views.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.nhaarman.supertooltips.ToolTip;

/**
 * One choice row in a camera tool tip: the tool's icon and label.
 */
public class ToolItemView extends LinearLayout {
	private ImageView mIcon;
	private TextView mLabel;

	public ToolItemView(Context context) {
		super(context);
		initView();
	}

	public ToolItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_tool_item, this, true);
		mIcon = (ImageView) findViewById(R.id.tool_item_icon);
		mLabel = (TextView) findViewById(R.id.tool_item_label);
	}

	/**
	 * Copies the item's icon and label onto the views without keeping the item, so later changes
	 * to its fields show only after another call.
	 */
	public void setToolItem(ToolTip.ToolItem tool) {
		mIcon.setImageDrawable(tool.icon);
		mLabel.setText(tool.label);
	}
}
