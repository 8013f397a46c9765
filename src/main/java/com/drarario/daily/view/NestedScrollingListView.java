/*
 * ListView that takes part in nested scrolling by implementing NestedScrollingChild and forwarding
 * every method of that interface to one NestedScrollingChildHelper. The helper holds the enabled
 * flag and the current nested-scrolling parent. All overrides reach it through
 * getScrollingChildHelper, which creates it on first use. Each constructor ends in initHelper, so
 * nested scrolling is switched on for every instance, and detaching from the window lets the
 * helper end any scroll still in progress.
 */
package com.drarario.daily.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.widget.ListView;

/**
 * android listview 不支持嵌套使用滑动，RecyclerView支持
 */
public class NestedScrollingListView extends ListView implements NestedScrollingChild  {

    private static final String TAG = NestedScrollingListView.class.getSimpleName();

    private NestedScrollingChildHelper mScrollingChildHelper;


    public NestedScrollingListView(Context context) {
        super(context);
        initHelper();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NestedScrollingListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initHelper();
    }

    /**
     * A fresh helper replaces any one created lazily earlier, and enabling it afterwards leaves
     * the flag true whatever happened during the superclass constructor.
     */
    private void initHelper() {
        mScrollingChildHelper = new NestedScrollingChildHelper(this);
        // enable nested scrolling by default
        setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // The parent writes the distance it takes into consumed; for dy = 30, a parent that takes
        // 20 sets consumed[1] = 20, leaving 10 for the list to scroll.
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass detach so that the helper can stop any active nested scroll
        // and release its parent.
        getScrollingChildHelper().onDetachedFromWindow();
    }


    /**
     * Lazy creation covers overrides reached before initHelper has assigned the field, such as a
     * setNestedScrollingEnabled call made while the superclass constructor is still running.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (mScrollingChildHelper == null) {
            mScrollingChildHelper = new NestedScrollingChildHelper(this);
        }
        return mScrollingChildHelper;
    }

    private final int[] mScrollOffset = new int[2];
    private final int[] mScrollConsumed = new int[2];
    private final int[] mNestedOffsets = new int[2];
    private int mLastY;
    private int mTouchSlop;
    private int mLastTouchX;
    private int mLastTouchY;
    private VelocityTracker mVelocityTracker;
    private int mInitialTouchX;
    private int mInitialTouchY;
    private int mNestedOffsetY;
    private RecyclerView.OnFlingListener mOnFlingListener;

}
