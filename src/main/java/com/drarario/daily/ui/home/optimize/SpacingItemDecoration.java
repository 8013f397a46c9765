/*
 * Splits a fixed spacing among the columns of a grid so that every column ends up the same width.
 * Each item's left and right insets come from its span index and the span count. Top and bottom
 * insets depend on whether the item is in the first row after the headers.
 */
package com.drarario.daily.ui.home.optimize;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 网格（Grid / StaggeredGrid）条目间距；前 headerCount 个条目不加间距
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spacing;
	private int headerCount;
	private boolean includeEdge;

	public SpacingItemDecoration(int spacing, int headerCount, boolean includeEdge) {
		this.spacing = spacing;
		this.headerCount = headerCount;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// Header items get no insets at all and are left out of the row count.
		if (position < headerCount) {
			return;
		}
		// Layout managers that are neither grid kind fall through as one column at index 0.
		int spanCount = 1;
		int column = 0;
		RecyclerView.LayoutManager manager = parent.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) manager).getSpanCount();
			column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
		} else if (manager instanceof StaggeredGridLayoutManager) {
			spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
			column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
		}
		int index = position - headerCount;
		if (includeEdge) {
			// With spacing 12 and 3 spans, columns 0, 1 and 2 get left 12, 8 and 4 and right 4, 8
			// and 12, so each inner gap sums to 12 and every column loses 16.
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + 1) * spacing / spanCount;
			if (index < spanCount) {
				outRect.top = spacing;
			}
			outRect.bottom = spacing;
		} else {
			// Without edges the outer sides get 0: for spacing 12 and 3 spans, left is 0, 4 and 8
			// and right is 8, 4 and 0.
			outRect.left = column * spacing / spanCount;
			outRect.right = spacing - (column + 1) * spacing / spanCount;
			if (index >= spanCount) {
				outRect.top = spacing;
			}
		}
	}
}
