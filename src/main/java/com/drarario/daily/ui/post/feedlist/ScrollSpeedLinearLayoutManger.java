/*
 * Replaces the smooth scroller with one that takes its per-pixel speed from a field. After
 * setSpeedSlow, later smoothScrollToPosition calls run four times slower than the default.
 */
package com.drarario.daily.ui.post.feedlist;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 可调节 smoothScrollToPosition 速度的 LinearLayoutManager
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

	/** 每英寸滚动耗时（毫秒）；LinearSmoothScroller 默认 25 */
	private float millisPerInch = 25f;

	public ScrollSpeedLinearLayoutManger(Context context) {
		super(context);
	}

	public void setSpeedSlow() {
		millisPerInch = 100f;
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				// The direction comes from this layout manager, so the scroller can head toward
				// targets that are not laid out yet.
				return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// At 25 ms per inch on a 400 dpi screen one pixel takes 0.0625 ms; after
				// setSpeedSlow it takes 0.25 ms.
				return millisPerInch / displayMetrics.densityDpi;
			}
		};
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}
}
