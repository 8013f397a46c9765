/*
 * Touch events go through one ViewDragHelper. onInterceptTouchEvent lets the helper decide whether
 * to take a gesture, onTouchEvent feeds it the rest, and DragCallback keeps movement vertical and
 * turns each position into an onPulling fraction. After a short release the helper settles the
 * child back to the top, and computeScroll drives each frame of that animation. The callback from
 * setCallback is optional, and every report checks it for null.
 */
package com.drarario.daily;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel whose content can be dragged up or down. Let go past a quarter of the height, it
 * reports onPullClose; otherwise it slides back and reports onPullRelease. Sideways drags pass
 * through to the content (a pager, for instance).
 */
public class PullBackPanelLayout extends FrameLayout {
	/**
	 * Compared with the absolute top, so both directions count: on a 2000-pixel panel, a release
	 * at top 501 or -501 closes, while 500 springs back.
	 */
	private static final float CLOSE_FRACTION = 0.25f;

	public interface PullBackCallback {
		void onPullStart();

		/** percent: how far the content is dragged, 0..1 of the panel height */
		void onPulling(float percent);

		void onPullRelease();

		void onPullClose();
	}

	private final ViewDragHelper mDragHelper;
	private PullBackCallback mCallback;

	public PullBackPanelLayout(Context context) {
		this(context, null);
	}

	public PullBackPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the two-argument constructor creates the helper, and the one-argument constructor
		// chains into it, so mDragHelper is set either way.
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	public void setCallback(PullBackCallback callback) {
		mCallback = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
		// children.
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the move and up events of a gesture this layout has taken coming
		// here.
		return true;
	}

	@Override
	public void computeScroll() {
		// Each call advances the settle animation by one frame. Re-posting until continueSettling
		// returns false keeps it going; without that the content would stop part-way back.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Whichever child is under the pointer is captured.
			return true;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// A nonzero vertical range lets the helper treat vertical moves past the touch slop as
			// drags.
			return getHeight();
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// No clamping, so the content follows the finger up or down past the panel edges.
			return top;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Pinning left at 0 keeps the content from moving sideways.
			return 0;
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			if (mCallback != null) {
				mCallback.onPullStart();
			}
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			if (mCallback != null && getHeight() > 0) {
				// The fraction comes from distance in either direction: top -300 on a 1200-high
				// panel gives 0.25, and drags beyond the height stay at 1. The height check avoids
				// dividing by zero before layout.
				mCallback.onPulling(Math.min(1f, Math.abs(top) / (float) getHeight()));
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// The fling velocity is ignored and only distance decides. On close, the content stays
			// where it was released and the callback is left to react.
			if (Math.abs(releasedChild.getTop()) > getHeight() * CLOSE_FRACTION) {
				if (mCallback != null) {
					mCallback.onPullClose();
				}
			} else {
				// settleCapturedViewAt only starts the animation. invalidate triggers
				// computeScroll so the animation actually advances.
				mDragHelper.settleCapturedViewAt(0, 0);
				invalidate();
				if (mCallback != null) {
					mCallback.onPullRelease();
				}
			}
		}
	}
}
