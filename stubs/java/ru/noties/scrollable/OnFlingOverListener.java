// Stand-in for noties' Scrollable library (ru.noties.scrollable, not served here).
package ru.noties.scrollable;

public interface OnFlingOverListener {
	void onFlingOver(int y, long duration);
}
