/*
 * Makes a sliding pane open only for drags that start near its left edge while the pane is closed.
 * ACTION_DOWN records where the touch began. On ACTION_MOVE, if the pane is closed and the touch
 * began outside the edge band, a cancelled copy of the event goes to the parent logic, so it stops
 * tracking and the child views keep the drag. Every other case goes to SlidingPaneLayout
 * unchanged.
 */
package com.drarario.daily;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class InnerEnabledSlidingPaneLayout extends SlidingPaneLayout {
	private static String TAG = InnerEnabledSlidingPaneLayout.class.getSimpleName();
	private float mEdgeSlop;
	private float mInitialMotionX;
	private float mInitialMotionY;

	public InnerEnabledSlidingPaneLayout(Context context) {
		this(context, null);
	}

	public InnerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InnerEnabledSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		// The edge band is twice the system edge slop. An edge slop of 12 px, for example, gives a
		// 24 px band.
		mEdgeSlop = vc.getScaledEdgeSlop() * 2;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mInitialMotionX = ev.getX();
			mInitialMotionY = ev.getY();
			Log.d(TAG, "MotionEvent.ACTION_DOWN -> (" + mInitialMotionX + ", " + mInitialMotionY + ") , " + mEdgeSlop);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float x = ev.getX();
			final float y = ev.getY();

			// True when the touch began to the right of the band, so the drag is not an edge
			// swipe.
			boolean leftSwipeDown = mInitialMotionX > mEdgeSlop ? true : false;
			boolean opened = isOpen();
			// Worked out only for the log line below.
			boolean canScroll = canScroll(this, false, Math.round(x - mInitialMotionX), Math.round(x), Math.round(y));

			Log.d(TAG, "MotionEvent.ACTION_MOVE -> [" + mInitialMotionX + " > " + mEdgeSlop + "], " + leftSwipeDown + ", " + opened + ", " + canScroll);

			if (leftSwipeDown && !opened) { // 不是从边缘开始的滑动，按取消事件处理
				Log.d(TAG, "MotionEvent.ACTION_MOVE - return");
				// A copy is changed, so the caller's event is left untouched. The copy is recycled
				// once the parent has seen it.
				MotionEvent newEvent = MotionEvent.obtain(ev);
				newEvent.setAction(MotionEvent.ACTION_CANCEL);
				boolean result = super.onInterceptTouchEvent(newEvent);
				newEvent.recycle();
				return result;
			}
		}
		}

		Log.d(TAG, "MotionEvent.ACTION_MOVE - do next");
		return super.onInterceptTouchEvent(ev);
	}
}
