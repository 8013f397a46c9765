package com.drarario.daily.ui.web;

import android.support.v4.app.Fragment;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.ui.home.FeedScreen;

/** Test support for the post-reading tests: a post opened by id, and waiting for a page on top. */
public class ReadPostScreen extends FeedScreen {

	/** Opens the post as its app link does, and returns its page once it is on top. */
	public Fragment openPost(long id, String page) throws Exception {
		AppNavigator.openPostById(app.current, id);
		return waitFor(page);
	}

	/** Lets app time pass until the page of this class is on top (at most 5 s), then 500 ms more. */
	public Fragment waitFor(String page) throws Exception {
		for (int t = 0; t < 5000 && (top() == null || !page.equals(top().getClass().getSimpleName())); t += 100) {
			frames(100);
		}
		frames(500);
		return top();
	}
}
