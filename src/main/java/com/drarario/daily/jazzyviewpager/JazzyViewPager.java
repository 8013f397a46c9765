package com.drarario.daily.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager with a page transition effect and a switch for swiping between pages.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		/** pages slide side by side */
		Standard
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mPagingEnabled = true;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/** false stops swiping; setCurrentItem still changes the page. */
	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mPagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mPagingEnabled && super.onTouchEvent(ev);
	}
}
