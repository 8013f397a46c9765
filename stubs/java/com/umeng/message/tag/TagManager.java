// Stand-in for Umeng push's TagManager (com.umeng.message.tag): the device's tags, kept in memory.
package com.umeng.message.tag;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {

	/** The most tags one device may have. */
	public static final int MAX_TAGS = 1024;

	public interface TCallBack {
		void onMessage(boolean isSuccess, ITagManager.Result result);
	}

	public interface TagListCallBack {
		void onMessage(boolean isSuccess, List<String> result);
	}

	private final Set<String> tags = new LinkedHashSet<String>();

	/**
	 * No server is contacted: the tags stay in memory and the callback runs before add returns.
	 */
	public synchronized void add(TCallBack callback, String... newTags) {
		boolean ok = tags.size() + newTags.length <= MAX_TAGS;
		if (ok) {
			for (String tag : newTags) {
				tags.add(tag);
			}
		}
		callback.onMessage(ok, new ITagManager.Result(ok ? "ok" : "fail", MAX_TAGS - tags.size()));
	}

	public synchronized void list(TagListCallBack callback) {
		callback.onMessage(true, new ArrayList<String>(tags));
	}
}
