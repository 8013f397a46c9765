// Stand-in for noties' ScrollableLayout (ru.noties.scrollable, not served here): a FrameLayout
// that first scrolls itself by up to its first child's height (the header), then leaves the
// scrolling to the content. The delegate says whether the content can still scroll; a drag on the
// draggable view always moves the layout; an upward fling that reaches the end is handed on to
// the fling-over listener as a distance in pixels.
package ru.noties.scrollable;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ScrollableLayout extends FrameLayout {

	private static final long FLING_DURATION = 250L;

	private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
	private OnScrollChangedListener onScrollChangedListener;
	private OnFlingOverListener onFlingOverListener;
	private View draggableView;

	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float downY;
	private float lastY;
	private boolean dragging;
	private boolean downOnDraggable;

	public ScrollableLayout(Context context) {
		this(context, null);
	}

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
		this.canScrollVerticallyDelegate = delegate;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	public void setOnFlingOverListener(OnFlingOverListener listener) {
		this.onFlingOverListener = listener;
	}

	public void setDraggableView(View view) {
		this.draggableView = view;
	}

	/**
	 * Unlike the library, whose maximum scroll is set by the app through setMaxScrollY, this stub
	 * always takes it from the first child's measured height.
	 */
	private int maxScrollY() {
		return getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The content below the header gets the header's height on top, so it fills the screen
		// once the header has scrolled away.
		int max = maxScrollY();
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			if (lp.height == LayoutParams.MATCH_PARENT) {
				int h = getMeasuredHeight() - lp.topMargin - lp.bottomMargin + max;
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(0, Math.min(maxScrollY(), y)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(t, oldt, maxScrollY());
		}
	}

	private boolean contentCanScrollUp() {
		return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			downOnDraggable = isOnDraggable(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop) {
				boolean up = dy < 0;
				if (up && getScrollY() < maxScrollY()) {
					dragging = true;
				} else if (!up && getScrollY() > 0 && (downOnDraggable || !contentCanScrollUp())) {
					dragging = true;
				}
				lastY = ev.getY();
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	private boolean isOnDraggable(MotionEvent ev) {
		if (draggableView == null || draggableView.getVisibility() != VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		draggableView.getHitRect(rect);
		return rect.contains((int) ev.getX(), (int) ev.getY() + getScrollY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollTo(0, getScrollY() + (int) (lastY - ev.getY()));
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		// Unlike the library, which flings the layout itself with a scroller, this stub never
		// moves the layout after the finger lifts. An upward fling only reaches the fling-over
		// listener, and only once the header is fully scrolled away, always with a fixed 250 ms
		// duration.
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			if (velocity < 0 && getScrollY() >= maxScrollY() && onFlingOverListener != null) {
				onFlingOverListener.onFlingOver((int) (-velocity * FLING_DURATION / 1000f), FLING_DURATION);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
