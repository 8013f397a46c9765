package com.drarario.daily.logic.cache;

import com.drarario.daily.api.model.Post;
import com.drarario.daily.util.Logger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The posts the lists have shown, kept by id when a list comes to rest: at most the last 500, and
 * only until the user changes.
 */
public class PostCacheReader {

	private static final String TAG = PostCacheReader.class.getSimpleName();
	private static final int MAX_POSTS = 500;

	private static PostCacheReader instance;

	private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Post> eldest) {
			return size() > MAX_POSTS;
		}
	};

	public static synchronized PostCacheReader getInstance() {
		if (instance == null) {
			instance = new PostCacheReader();
		}
		return instance;
	}

	public synchronized void cachePosts(List<Post> shown, String from) {
		for (Post post : shown) {
			if (post != null) {
				posts.put(post.id, post);
			}
		}
		Logger.debug(TAG, from + " shown " + shown.size() + ", kept " + posts.size());
	}

	public synchronized void clear() {
		posts.clear();
	}
}
