/*
 * A CoordinatorLayout behavior that moves a content view vertically as the header pager (id
 * id_uc_news_header_pager) moves. It depends only on that header. Each time the header changes,
 * its upward translation is taken as a fraction of a fixed dimension offset, scaled onto the
 * scroll range, and applied as the child's translation. The scroll range is the header's measured
 * height minus the tab bar, title bar and status bar heights, and never below zero.
 */
package com.drarario.daily.ui.post.feedlist.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drarario.daily.R;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.post.feedlist.helper.HeaderScrollingViewBehavior;

import java.util.List;

public class UcNewsContentBehavior extends HeaderScrollingViewBehavior {
    private static final String TAG = "UcNewsContentBehavior";
    public UcNewsContentBehavior() {
    }

    /**
     * The constructor that takes an AttributeSet is what CoordinatorLayout uses when the behavior
     * is declared in layout XML.
     */
    public UcNewsContentBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isHeaderPager(dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (AppConfig.DEBUG) Log.d(TAG, "onDependentViewChanged");
        offsetByHeader(parent, child, dependency);
        return false;
    }

    private void offsetByHeader(CoordinatorLayout parent, View child, View dependency) {
        // For example, with an offset of 200px and a header translation of -100, the ratio is 0.5;
        // with a scroll range of 300 the child's translationY becomes 150.
        float offsetRatio = -dependency.getTranslationY() / (getHeaderPagerOffset() * 1f);
        // The int cast drops the fraction, so 150.9 becomes 150.
        int offset = (int) (offsetRatio * getScrollRange(dependency));
        child.setTranslationY(offset);
    }

    @Override
    protected View findHeaderView(List<View> views) {
        int dependencySize = views.size();
        for (int i = 0; i < dependencySize; i++) {
            final View view = views.get(i);
            if (isHeaderPager(view)) {
                return view;
            }
        }
        return null;
    }

    @Override
    protected int getScrollRange(View dependency) {
        // For example, a header measured at 900 with bars of 120+150+60 gives 900-330 = 570; a
        // header shorter than 330 gives 0. Other views use the superclass range.
        return isHeaderPager(dependency)
                ? Math.max(0, dependency.getMeasuredHeight() - getTotalHeaderHeight())
                : super.getScrollRange(dependency);
    }

    private int getHeaderPagerOffset() {
        // Read from resources on every call; the value is not cached.
        return AppContextHolder.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.uc_news_header_pager_offset);
    }

    /**
     * tab栏、标题栏与状态栏的总高度
     */
    private int getTotalHeaderHeight() {
        // MainFragment.getInstance() must return a live instance here, because the status bar
        // height is read from it.
        Context context = AppContextHolder.getContext();
        int pauseTabBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.sliding_tab_layout_height);
        int h = context.getResources().getDimensionPixelOffset(R.dimen.title_bar_update_height);
        int h1 = MainFragment.getInstance().getStatusBarHeight();
        return pauseTabBarHeight + h + h1;
    }

    private boolean isHeaderPager(View dependency) {
        return dependency != null && dependency.getId() == R.id.id_uc_news_header_pager;
    }

}
