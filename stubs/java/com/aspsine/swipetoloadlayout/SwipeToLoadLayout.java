// Stand-in for com.aspsine:swipetoloadlayout's SwipeToLoadLayout (not served here): a small
// pull-to-refresh / push-to-load-more container. Children are found by the ids the layouts use
// (swipe_refresh_header, swipe_target, swipe_load_more_footer); the target otherwise is the only
// child. Dragging down at the top past the header height refreshes, dragging up at the bottom
// loads more; setRefreshing(true)/setLoadingMore(true) call the listener (posted, as the real one does after
// its scroll animation).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = true;
	private boolean refreshing;
	private boolean loadingMore;

	private View header;
	private View target;
	private View footer;

	private final int touchSlop;
	private float downY;
	private boolean dragging;
	private int offset; // >0 shows the header, <0 shows the footer

	public SwipeToLoadLayout(Context context) {
		this(context, null);
	}

	public SwipeToLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = findChild("swipe_refresh_header");
		target = findChild("swipe_target");
		footer = findChild("swipe_load_more_footer");
		if (target == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != header && child != footer) {
					target = child;
					break;
				}
			}
		}
	}

	private View findChild(String idName) {
		int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
		return id == 0 ? null : findViewById(id);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		this.refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		this.loadMoreEnabled = enabled;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void setRefreshing(boolean refreshing) {
		if (refreshing && (!refreshEnabled || this.refreshing || loadingMore)) {
			return;
		}
		this.refreshing = refreshing;
		moveTo(refreshing ? height(header) : 0);
		if (refreshing) {
			post(new Runnable() {
				@Override
				public void run() {
					if (SwipeToLoadLayout.this.refreshing && refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
			});
		}
	}

	public void setLoadingMore(boolean loadingMore) {
		if (loadingMore && (!loadMoreEnabled || this.loadingMore || refreshing)) {
			return;
		}
		this.loadingMore = loadingMore;
		moveTo(loadingMore ? -height(footer) : 0);
		if (loadingMore) {
			post(new Runnable() {
				@Override
				public void run() {
					if (SwipeToLoadLayout.this.loadingMore && loadMoreListener != null) {
						loadMoreListener.onLoadMore();
					}
				}
			});
		}
	}

	private static int height(View v) {
		return v == null ? 0 : v.getMeasuredHeight();
	}

	/**
	 * The offset is set at once with no scroll animation, and the header and footer are only
	 * moved, never told of the pull, unlike the library's layout, which animates the scroll and
	 * calls the trigger methods on its header and footer.
	 */
	private void moveTo(int newOffset) {
		offset = newOffset;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == target) {
				child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			} else {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int bottom = b - t - getPaddingBottom();
		if (target != null) {
			target.layout(left, top + offset, left + target.getMeasuredWidth(),
					top + offset + target.getMeasuredHeight());
		}
		if (header != null) {
			header.layout(left, top + offset - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top + offset);
		}
		if (footer != null) {
			footer.layout(left, bottom + offset, left + footer.getMeasuredWidth(),
					bottom + offset + footer.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (refreshing || loadingMore || target == null) {
				return false;
			}
			if (dy > touchSlop && refreshEnabled && !target.canScrollVertically(-1)) {
				dragging = true;
			} else if (dy < -touchSlop && loadMoreEnabled && !target.canScrollVertically(1)) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				moveTo((int) ((ev.getY() - downY) / 2));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				int pulled = offset;
				moveTo(0);
				if (pulled > 0 && pulled >= Math.max(height(header), touchSlop)) {
					setRefreshing(true);
				} else if (pulled < 0 && -pulled >= Math.max(height(footer), touchSlop)) {
					setLoadingMore(true);
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
