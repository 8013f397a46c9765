package com.drarario.daily.ui.danmaku.v2;

import com.drarario.daily.api.model.Post;

/**
 * Remembers the helper of the view a comment is being written from, so a posted comment shows up
 * in that view's danmaku.
 */
public class DanmakuManager {

	private static DanmakuManager instance;

	private DanmakuHelper current;

	public static synchronized DanmakuManager getInstance() {
		if (instance == null) {
			instance = new DanmakuManager();
		}
		return instance;
	}

	public void register(DanmakuHelper helper) {
		current = helper;
	}

	public void unregister(DanmakuHelper helper) {
		if (current == helper) {
			current = null;
		}
	}

	/**
	 * A comment was added to the post: the registered helper showing it loads its comments again.
	 */
	public void addPost(Post post) {
		if (current != null && current.isShowing(post)) {
			current.reload();
		}
	}
}
