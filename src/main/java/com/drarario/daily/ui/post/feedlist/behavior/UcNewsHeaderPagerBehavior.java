package com.drarario.daily.ui.post.feedlist.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.drarario.daily.R;

/**
 * Moves the header pager up as the user scrolls up, by at most uc_news_header_pager_offset, and
 * back down when a scroll down is left over. Moved all the way up the pager is open (the content
 * covers the header); back at the top it is closed. The listener hears each change.
 */
public class UcNewsHeaderPagerBehavior extends CoordinatorLayout.Behavior<View> {

	public interface PagerListener {
		void onPagerClosed();

		void onPagerOpened();
	}

	private PagerListener pagerListener;
	private boolean scrollable = true;
	private boolean open = false;
	private CoordinatorLayout parent;
	private View header;

	public UcNewsHeaderPagerBehavior() {
	}

	public UcNewsHeaderPagerBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagerListener(PagerListener listener) {
		pagerListener = listener;
	}

	/** false keeps the header where it is, whatever is scrolled. */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public boolean isOpen() {
		return open;
	}

	/** Closes the pager: the header goes back to the top. */
	public void collapse() {
		if (header != null) {
			offsetBy(header, -header.getTranslationY());
		}
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
		this.parent = parent;
		this.header = child;
		return false;
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target,
			int axes, int type) {
		return scrollable && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed,
			int type) {
		if (dy > 0 && scrollable) {
			consumed[1] = -offsetBy(child, -dy);
		}
	}

	@Override
	public void onNestedScroll(CoordinatorLayout parent, View child, View target, int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed, int type) {
		if (dyUnconsumed < 0 && scrollable) {
			offsetBy(child, -dyUnconsumed);
		}
	}

	/** Moves the header by delta within its range and returns how far it moved. */
	private int offsetBy(View child, float delta) {
		int range = child.getResources().getDimensionPixelOffset(R.dimen.uc_news_header_pager_offset);
		float old = child.getTranslationY();
		float now = Math.max(-range, Math.min(0, old + delta));
		child.setTranslationY(now);
		if (parent != null) {
			parent.dispatchDependentViewsChanged(child);
		}
		if (!open && now == -range) {
			open = true;
			if (pagerListener != null) {
				pagerListener.onPagerOpened();
			}
		} else if (open && now == 0) {
			open = false;
			if (pagerListener != null) {
				pagerListener.onPagerClosed();
			}
		}
		return (int) (now - old);
	}
}
