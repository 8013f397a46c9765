/*
 * Gives every item of a horizontal list a left gap, and only the last item a right gap, so gaps
 * between neighbours are not doubled.
 */
package com.drarario.daily.ui.home.optimize;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向列表：每个条目左侧留白，最后一个条目右侧也留白
 */
public class LeftSpaceItemDecoration extends RecyclerView.ItemDecoration {

	private int space;

	public LeftSpaceItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = space;
		int position = parent.getChildAdapterPosition(view);
		// With 5 items only position 4 gets the right gap; the null check covers a list with no
		// adapter set.
		if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
			outRect.right = space;
		}
	}
}
