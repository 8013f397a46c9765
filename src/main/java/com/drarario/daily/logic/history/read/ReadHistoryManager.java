package com.drarario.daily.logic.history.read;

import com.drarario.daily.logic.post.read.ReadStatusProvider;
import com.drarario.daily.logic.post.read.ReadStatusProvider.ReadRecord;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which posts the user has opened, kept in memory for the list items and stored through
 * ReadStatusProvider so it survives a restart. The ids are read from storage once, at start-up
 * or on the first question.
 */
public class ReadHistoryManager {

	private static ReadHistoryManager instance;

	private final Set<Long> readIds = Collections.synchronizedSet(new HashSet<Long>());
	private boolean loaded;

	public static synchronized ReadHistoryManager getInstance() {
		if (instance == null) {
			instance = new ReadHistoryManager();
		}
		return instance;
	}

	private ReadHistoryManager() {
	}

	public synchronized void load() {
		if (!loaded) {
			for (ReadRecord record : ReadStatusProvider.getInstance().getAll()) {
				readIds.add(record.postId);
			}
			loaded = true;
		}
	}

	public boolean isRead(long postId) {
		load();
		return readIds.contains(postId);
	}

	public void saveRecord(ReadRecord record) {
		if (record != null) {
			readIds.add(record.postId);
			ReadStatusProvider.getInstance().save(record);
		}
	}
}
