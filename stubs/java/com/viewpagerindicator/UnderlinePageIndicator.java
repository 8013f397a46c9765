// Stand-in for ViewPagerIndicator's UnderlinePageIndicator (com.viewpagerindicator, served only
// as an apklib, which no class path takes): a line under the current page of a ViewPager that
// follows the scroll. It becomes the pager's page change listener and passes every event on to
// the listener set with setOnPageChangeListener. With fades on, the line shows only while the
// pager moves.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private boolean fades = true;
	private int currentPage;
	private float positionOffset;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF33B5E5);
	}

	public void setFades(boolean fades) {
		this.fades = fades;
		invalidate();
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager == viewPager) {
			return;
		}
		if (this.viewPager != null) {
			this.viewPager.setOnPageChangeListener(null);
		}
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		if (count == 0 || (fades && scrollState == ViewPager.SCROLL_STATE_IDLE)) {
			return;
		}
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		this.positionOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			positionOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		invalidate();
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
