/*
 * A layout that never intercepts touches itself; instead, during a gesture it asks its parent not
 * to intercept, so a nested child such as a pager receives the horizontal swipes. It records the
 * last touch point and the change in position since the previous event in public fields, which are
 * reset to zero on each new press.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.drarario.daily.util.Logger;

/**
 * RelativeLayout 中如果嵌套 ViewPage 且 ViewPager 中的内容需要处理触摸左右滑动 需要 Override
 * onInterceptTouchEvent 使父 View 不接受触摸事件，由 ViewPager 自己来处理滑动事件。
 */
public class ViewPagerSupportNestLayout extends RelativeLayout {

    private static final String TAG = ViewPagerSupportNestLayout.class.getSimpleName();

    float startX;
    /**
     * Distances are measured between consecutive events, not accumulated since the press.
     */
    public float absxDistance = 0;
    public float absyDistance = 0;
    public float xDistance = 0;
    public float yDistance = 0;
    public float xLast = 0;
    public float yLast = 0;

    public ViewPagerSupportNestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.e(TAG, "ACTION_DOWN");
                absyDistance = 0f;
                absxDistance = 0f;
                xLast = event.getX();
                yLast = event.getY();
                // 触摸事件让 父控件范围内所有成员都不要拦截Touch
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                Logger.e(TAG, "ACTION_UP");
                // 释放
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = event.getX();
                final float curY = event.getY();
                Logger.e(TAG, "curX: " + curX + "xLast: " + xLast);
                Logger.e(TAG, "curY: " + curY + "yLast: " + yLast);
                // Example: last point (100, 50), current point (112, 53) gives absolute deltas 12
                // and 3, so the horizontal branch is taken.
                absxDistance = Math.abs(curX - xLast);
                absyDistance = Math.abs(curY - yLast);
                xDistance = curX - xLast;
                yDistance = curY - yLast;
                xLast = curX;
                yLast = curY;
                // Both branches make the same request; only a move with no change in position on
                // either axis leaves the parent's state as it was.
                if (absxDistance > absyDistance) {
                    Logger.e(TAG, "ACTION_MOVE - absxDistance > absyDistance");
                    // 触摸事件让 父控件范围内所有成员都不要拦截Touch
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (absyDistance != 0) {
                    Logger.e(TAG, "ACTION_MOVE - absyDistance != 0");
                    // 触摸事件让 父控件范围内所有成员都不要拦截Touch
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;
            default:
                break;
        }

        // Returning false means this layout never takes the events itself, so they continue on to
        // its children.
        return false;
    }
}
