package com.drarario.daily.ui.camera.custom;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A text tag placed at a point of a picture.
 */
public class LabelView extends TextView {

	public LabelView(Context context) {
		super(context);
	}

	/** Adds the label to the container with its top-left corner at x,y. */
	public void addTo(ViewGroup container, int x, int y) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = x;
		params.topMargin = y;
		container.addView(this, params);
	}

	/** Moves the label by dx,dy inside its container. */
	public void moveBy(int dx, int dy) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		params.leftMargin += dx;
		params.topMargin += dy;
		setLayoutParams(params);
	}
}
