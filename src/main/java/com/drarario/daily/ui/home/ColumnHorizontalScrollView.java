package com.drarario.daily.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Scrolling row of the home tabs. While shadows are enabled, the left and right shades show
 * only where more tabs lie beyond that edge.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View content;
	private View leftShade;
	private View rightShade;
	private int screenWidth;
	private boolean shadowEnabled = true;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Hands in the tab container and the two shades; null values release them.
	 */
	public void setParam(Activity activity, int screenWidth, View content, View leftShade, View rightShade,
			View moreColumns, View column) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
		updateShades();
	}

	public void enableShadow(boolean enable) {
		shadowEnabled = enable;
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	private void updateShades() {
		int width = getWidth() > 0 ? getWidth() : screenWidth;
		boolean more = shadowEnabled && content != null && content.getWidth() > width;
		if (leftShade != null) {
			leftShade.setVisibility(more && getScrollX() > 0 ? View.VISIBLE : View.GONE);
		}
		if (rightShade != null) {
			rightShade.setVisibility(more && getScrollX() + width < content.getWidth() ? View.VISIBLE : View.GONE);
		}
	}
}
