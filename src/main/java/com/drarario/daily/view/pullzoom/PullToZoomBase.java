package com.drarario.daily.view.pullzoom;

import android.view.View;
import android.widget.AbsListView;

/**
 * A scrolling list whose first row is a header over a zoom view: pulling down at the top
 * stretches the header and zooms the view behind it; letting go springs it back.
 */
public interface PullToZoomBase {

	interface PullZoomListener {
		/** newScrollValue: how many pixels the header is stretched */
		void onPullZooming(int newScrollValue);

		/** the header was let go and springs back */
		void onPullZoomEnd();
	}

	void setZoomView(View zoomView);

	void setHeaderView(View headerView);

	void setHideHeader(boolean hide);

	void setHeaderLayoutParams(AbsListView.LayoutParams params);

	void setZoomEnabled(boolean enabled);

	void setHideFooter(boolean hide);

	void setOnPullZoomListener(PullZoomListener listener);
}
