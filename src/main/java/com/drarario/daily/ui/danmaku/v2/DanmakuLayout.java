/*
 * Keeps its own copy of the items. While running, a posted launcher creates one DanmaItemView
 * every 1.2 s for the next item, places it in one of four 32 dp rows, and animates it over 6 s
 * from the right edge until it is past the left edge, then removes it. The next counter picks both
 * the item and the row with modulo, so the list repeats. stopAnimator cancels the launcher and all
 * moving views and hides the layout.
 */
package com.drarario.daily.ui.danmaku.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.drarario.daily.R;
import com.drarario.daily.ui.danmaku.model.DanmakuItem;
import com.drarario.daily.view.DanmaItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that sends its items one after another across from right to left, in rows, repeating
 * the list while the animator runs.
 */
public class DanmakuLayout extends FrameLayout {

	private static final int ROWS = 4;
	private static final int ROW_HEIGHT_DP = 32;
	private static final long INTERVAL_MS = 1200;
	private static final long DURATION_MS = 6000;

	private final ArrayList<DanmakuItem> items = new ArrayList<DanmakuItem>();
	private int next = 0;
	private boolean running = false;

	public DanmakuLayout(Context context) {
		super(context);
	}

	public DanmakuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDanmakuItemsData(List<DanmakuItem> data) {
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
		// Resetting next starts a new list from its first item in row 0.
		next = 0;
	}

	public boolean isRunning() {
		return running;
	}

	public void startAnimator() {
		setVisibility(VISIBLE);
		// The running check keeps a second start call from posting a second launcher, which would
		// double the launch rate.
		if (!running) {
			running = true;
			post(launcher);
		}
	}

	public void stopAnimator() {
		running = false;
		removeCallbacks(launcher);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).animate().cancel();
		}
		removeAllViews();
		setVisibility(GONE);
	}

	private final Runnable launcher = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (!items.isEmpty()) {
				// With 3 items, next = 5 shows item 2 in row 1.
				launch(items.get(next % items.size()), next % ROWS);
				next++;
			}
			// Reposts even while the list is empty, so items set later start flowing without
			// another startAnimator call.
			postDelayed(this, INTERVAL_MS);
		}
	};

	private void launch(DanmakuItem item, int row) {
		final DanmaItemView itemView = new DanmaItemView(getContext());
		itemView.setMainBackground(R.drawable.drawable_background_danma);
		itemView.setTitle(item.text);
		itemView.setAvatar(item.imageUrl);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (row * ROW_HEIGHT_DP * getResources().getDisplayMetrics().density);
		addView(itemView, lp);
		// Measuring here gives the view a width before layout, so the end value of minus that
		// width carries it fully past the left edge.
		itemView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		itemView.setTranslationX(getWidth());
		itemView.animate().translationX(-itemView.getMeasuredWidth()).setDuration(DURATION_MS)
				.setInterpolator(new LinearInterpolator()).withEndAction(new Runnable() {
					@Override
					public void run() {
						removeView(itemView);
					}
				});
	}
}
