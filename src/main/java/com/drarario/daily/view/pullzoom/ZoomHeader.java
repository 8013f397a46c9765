/*
 * Stretches the header row of a pull-to-zoom list while the list is pulled down at its top, then
 * animates it back. The row is one FrameLayout holding the zoom view at the back and the header
 * view in front. The list feeds every touch event to onTouchEvent together with whether the header
 * is fully shown. A downward pull sets the container height to the resting height plus half the
 * finger's travel and reports the stretch to the listener. Lifting or cancelling springs the
 * height back and reports the end.
 */
package com.drarario.daily.view.pullzoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The header row of the pull-to-zoom lists: the zoom view behind, the header view in front, and
 * the stretching of both while the list is pulled down at its top.
 */
class ZoomHeader {
	/** the header grows by half the finger's travel */
	private static final float PULL_RATIO = 0.5f;
	/**
	 * Length of the spring-back animation, in milliseconds.
	 */
	private static final int SPRING_BACK_MILLIS = 200;

	final FrameLayout container;
	private View zoomView;
	private View headerView;
	/**
	 * Resting height; zero or less means it is read from the container when the first stretch
	 * begins.
	 */
	private int headerHeight;
	private boolean zoomEnabled = true;
	private PullToZoomBase.PullZoomListener listener;
	/**
	 * -1 means no gesture start has been recorded; UP and CANCEL reset it.
	 */
	private float startY = -1;
	private boolean zooming;

	ZoomHeader(Context context) {
		container = new FrameLayout(context);
	}

	void setZoomView(View view) {
		// Index 0 keeps the zoom view behind the header view.
		zoomView = replace(zoomView, view, 0);
	}

	void setHeaderView(View view) {
		headerView = replace(headerView, view, container.getChildCount());
	}

	private View replace(View old, View view, int index) {
		if (old != null) {
			container.removeView(old);
		}
		if (view != null) {
			// A view that still has a parent cannot be added again, so it is detached from that
			// parent first.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// The index can be one too high: with both views present, setHeaderView passes 2, and
			// removing the old header leaves one child, so it is clamped to 1.
			container.addView(view, Math.min(index, container.getChildCount()), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return view;
	}

	void setHeaderHeight(int height) {
		headerHeight = height;
	}

	void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	void setListener(PullToZoomBase.PullZoomListener listener) {
		this.listener = listener;
	}

	/** atTop: the header row is fully shown. Returns true when the event stretched the header. */
	boolean onTouchEvent(MotionEvent ev, boolean atTop) {
		if (!zoomEnabled || container.getVisibility() != View.VISIBLE) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Until zooming starts, the start point follows the finger, so the stretch counts only
			// the travel made after the top was reached. Example: a 300 px header and 120 px of
			// travel give a stretch of 60 and a height of 360.
			if (startY < 0 || (!zooming && !atTop)) {
				startY = ev.getY();
			}
			float dy = ev.getY() - startY;
			if ((zooming || atTop) && dy > 0) {
				if (!zooming && headerHeight <= 0) {
					headerHeight = container.getHeight();
				}
				zooming = true;
				int stretch = (int) (dy * PULL_RATIO);
				setHeight(headerHeight + stretch);
				if (listener != null) {
					listener.onPullZooming(stretch);
				}
				return true;
			}
			// The finger came back above its start point: the header snaps to its resting height
			// and the event is left to the list.
			if (zooming) {
				setHeight(headerHeight);
				zooming = false;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a gesture that actually stretched the header springs back and consumes the
			// event.
			if (zooming) {
				zooming = false;
				springBack();
				if (listener != null) {
					listener.onPullZoomEnd();
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private void springBack() {
		ValueAnimator animator = ValueAnimator.ofInt(container.getHeight(), headerHeight);
		animator.setDuration(SPRING_BACK_MILLIS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setHeight(int height) {
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		// Layout params are null until the container is in a parent; before then the height does
		// not change.
		if (lp != null) {
			lp.height = height;
			container.setLayoutParams(lp);
		}
	}
}
