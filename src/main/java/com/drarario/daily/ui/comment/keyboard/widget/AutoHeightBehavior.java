/*
 * Keeps the usual layout below an AppBarLayout. When the child is an AutoHeightLayout, it also
 * gives the child a new maximum height each time the dependency changes and then calls the
 * optional listener. For any other child, only the base behavior runs, and its result is always
 * returned.
 */
package com.drarario.daily.ui.comment.keyboard.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import sj.keyboard.widget.AutoHeightLayout;

public class AutoHeightBehavior extends AppBarLayout.ScrollingViewBehavior {

	private DependentViewListener listener;
	
	public AutoHeightBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		boolean flag = super.onDependentViewChanged(parent, child, dependency);
		if (child instanceof AutoHeightLayout){
			((AutoHeightLayout) child).updateMaxParentHeight(child.getHeight() - dependency.getHeight());
			if (null != listener) {
				listener.onDependentViewChanged(parent, child, dependency);
			}
		}
		return flag;
	}

	/**
	 * Only one listener is kept, and setting another replaces it.
	 */
	public void setListener(DependentViewListener listener) {
		this.listener = listener;
	}

	public interface DependentViewListener {
		void onDependentViewChanged(CoordinatorLayout parent, View child, View dependency);
	}
}
