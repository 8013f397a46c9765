package com.drarario.daily.ui.post.feedlist.helper;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Lays a scrolling view out below the header view it depends on, and makes it tall enough to fill
 * the parent once the header has moved its scroll range away.
 */
public abstract class HeaderScrollingViewBehavior extends CoordinatorLayout.Behavior<View> {

	public HeaderScrollingViewBehavior() {
	}

	public HeaderScrollingViewBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The header among the child's dependencies, or null. */
	protected abstract View findHeaderView(List<View> views);

	/** How far the header can move away; its whole height unless a subclass says less. */
	protected int getScrollRange(View header) {
		return header.getMeasuredHeight();
	}

	@Override
	public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		View header = findHeaderView(parent.getDependencies(child));
		if (header == null) {
			return false;
		}
		int available = View.MeasureSpec.getSize(parentHeightMeasureSpec);
		if (available == 0) {
			available = parent.getHeight();
		}
		int height = available - header.getMeasuredHeight() + getScrollRange(header);
		parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), heightUsed);
		return true;
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
		View header = findHeaderView(parent.getDependencies(child));
		if (header == null) {
			return false;
		}
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
		int left = parent.getPaddingLeft() + lp.leftMargin;
		int top = header.getBottom() + lp.topMargin;
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		return true;
	}
}
