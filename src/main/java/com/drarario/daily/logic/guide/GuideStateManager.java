package com.drarario.daily.logic.guide;

import java.util.HashSet;
import java.util.Set;

/**
 * Which pages have been shown once in this run. A pager asks with its own name and the page
 * position: the first question for a page answers true (show its guide, refresh it), later ones
 * false.
 */
public class GuideStateManager {

	private static GuideStateManager instance;

	private final Set<String> shownPages = new HashSet<String>();

	public static synchronized GuideStateManager getInstance() {
		if (instance == null) {
			instance = new GuideStateManager();
		}
		return instance;
	}

	public synchronized boolean shouldShowGuide(String pager, int position) {
		return shownPages.add(pager + "#" + position);
	}

	public boolean shouldShowHomeGuide(String pager, int position) {
		return shouldShowGuide("HOME:" + pager, position);
	}

	public boolean shouldShowVideoGuide(String pager, int position) {
		return shouldShowGuide("VIDEO:" + pager, position);
	}
}
