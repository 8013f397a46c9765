// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout, not served here): a
// scrollable row of title tabs bound to a ViewPager, the selected one drawn in colour with an
// underline. setTabCount(n) is this app's own call: n tabs share the visible width.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFFFF5A5F;
	private static final int NORMAL_COLOR = 0xFF666666;

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private int currentTab;
	private int tabCount;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(SELECTED_COLOR);
	}

	/**
	 * Unlike FlycoTabLayout, which throws IllegalStateException when the pager or its adapter is
	 * null, the titles are empty, or their count differs from the page count, this stub checks
	 * none of these: empty titles give no tabs, and a count mismatch is accepted.
	 */
	public void setViewPager(ViewPager vp, String[] titles) {
		this.viewPager = vp;
		tabsContainer.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		applyTabWidths();
		select(vp.getCurrentItem());
	}

	public void setCurrentTab(int index) {
		if (viewPager != null && viewPager.getAdapter() != null && index < viewPager.getAdapter().getCount()) {
			viewPager.setCurrentItem(index);
		}
		select(index);
	}

	public void setTabCount(int count) {
		this.tabCount = count;
		applyTabWidths();
	}

	private void applyTabWidths() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabsContainer.getChildAt(i).getLayoutParams();
			lp.width = tabCount > 0 ? width / tabCount : LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		tabsContainer.requestLayout();
	}

	private void select(int index) {
		currentTab = index;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
		}
		View tab = tabsContainer.getChildAt(index);
		if (tab != null) {
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentTab);
		if (tab != null) {
			float h = 2 * getResources().getDisplayMetrics().density;
			canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
