/*
 * Estimates how far a list has scrolled by recording, for each adapter position, the height and
 * top of the child that was first on screen. All of this is kept in static fields shared by every
 * caller. Each updateScrollProgress call stores the current first child and then turns the offset
 * from getScrollY into a progress value capped at 1. Positions that were never seen get the last
 * known item height, so skipped rows are assumed to be as tall as the last measured one.
 */
package com.drarario.daily.logic.account;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ListScrollTracker {

	/**
	 * Keyed by adapter position; static, so every list using this class writes into the same map.
	 */
	private static SparseArray<ItemOffset> itemOffsets = new SparseArray<ItemOffset>();
	private static int currentPosition = 0;
	/**
	 * Height of the most recently measured first child, used as the guess for positions that were
	 * jumped over.
	 */
	private static int lastItemHeight = 0;

	/**
	 * Example: positions 0 and 1 stored as 300 px high and first item 2 with top -50 give scroll
	 * 600 + 50 = 650 and progress 650 / 700, about 0.93; with no child, the stored data is read
	 * unchanged.
	 */
	public static float updateScrollProgress(ViewGroup listView, int firstItem) {
		currentPosition = firstItem;
		View topChild = listView.getChildAt(0);
		if (topChild != null) {
			ItemOffset itemOffset = itemOffsets.get(firstItem);
			if (itemOffset == null) {
				// Jumping straight to a later position leaves gaps, so each missing earlier
				// position is filled before the sum in getScrollY reads it.
				for (int i = 0; i < firstItem; i++) {
					if (itemOffsets.get(i) == null) {
						itemOffset = new ItemOffset();
						itemOffset.setHeight(lastItemHeight);
						itemOffsets.append(i, itemOffset);
					}
				}
				itemOffset = new ItemOffset();
			}
			// Also updates lastItemHeight, so the next gap-fill uses this child's height.
			itemOffset.setHeight(lastItemHeight = topChild.getHeight());
			itemOffset.setTop(topChild.getTop());
			// SparseArray.append acts like put when the key is not past the largest key, so a
			// revisited position is overwritten.
			itemOffsets.append(firstItem, itemOffset);
		}

		// Progress reaches 1 at 700 px of estimated scroll; only the upper bound is clamped, so a
		// positive child top can give a negative value.
		float position = ((float) getScrollY() / 700);
		Log.d("getScrollY=", "" + getScrollY());
		return position > 1 ? 1 : position;
	}

	/**
	 * Sum of stored heights for positions above the current one, minus the current child's top; a
	 * missing current entry counts as top 0.
	 */
	public static int getScrollY() {
		int sum = 0;
		for (int i = 0; i < currentPosition; i++) {
			ItemOffset itemOffset = itemOffsets.get(i);
			if (itemOffset != null)
				sum += itemOffsets.get(i).height;
		}
		ItemOffset itemOffset = itemOffsets.get(currentPosition);
		return sum - (itemOffset == null ? new ItemOffset() : itemOffset).top;
	}

	public static class ItemOffset {

		int height;
		int top;

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getTop() {
			return top;
		}

		public void setTop(int top) {
			this.top = top;
		}
	}
}
