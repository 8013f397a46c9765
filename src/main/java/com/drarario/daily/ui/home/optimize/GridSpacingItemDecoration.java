/*
 * Alias of SpacingItemDecoration that passes its spacing, header count and edge flag straight
 * through.
 */
package com.drarario.daily.ui.home.optimize;

/**
 * GridLayoutManager 条目间距（同 SpacingItemDecoration）
 */
public class GridSpacingItemDecoration extends SpacingItemDecoration {

	public GridSpacingItemDecoration(int spacing, int headerCount, boolean includeEdge) {
		super(spacing, headerCount, includeEdge);
	}
}
