// Stand-in for noties' Scrollable library (ru.noties.scrollable, not served here).
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
	boolean canScrollVertically(int direction);
}
