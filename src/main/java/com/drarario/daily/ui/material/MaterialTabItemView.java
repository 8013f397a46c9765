/*
 * Tab view that inflates its own title and indicator into itself. It mirrors selection in two
 * ways: the view's selected state, which selector drawables read, and the indicator's visibility.
 */
package com.drarario.daily.ui.material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;

/**
 * One tab of a tab bar: a title over an indicator line shown while the tab is selected.
 */
public class MaterialTabItemView extends LinearLayout {

	private TextView title;
	private View indicator;

	public MaterialTabItemView(Context context) {
		super(context);
		initViews();
	}

	public MaterialTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(VERTICAL);
		// The layout is inflated with this view as root and attached, so its views end up inside
		// this vertical layout.
		LayoutInflater.from(getContext()).inflate(R.layout.view_material_tab_item, this, true);
		title = (TextView) findViewById(R.id.tab_item_title);
		indicator = findViewById(R.id.tab_item_indicator);
		// Every tab starts unselected, with its indicator hidden.
		setTabSelected(false);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTabSelected(boolean selected) {
		setSelected(selected);
		// INVISIBLE rather than GONE keeps the indicator's space, so the title does not shift when
		// selection changes.
		indicator.setVisibility(selected ? VISIBLE : INVISIBLE);
	}
}
