// Stand-in for noties' Scrollable library (ru.noties.scrollable, not served here).
package ru.noties.scrollable;

public interface OnScrollChangedListener {
	void onScrollChanged(int y, int oldY, int maxY);
}
