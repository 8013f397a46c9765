/*
 * Checks that ReadHistoryManager keeps a post's read mark in the app database across a simulated
 * restart. It also checks that saving the same post twice leaves one record in ReadStatusProvider.
 * restart() clears the static instance field of both classes through reflection, so the next
 * getInstance() builds new objects, while the database is left as it was.
 */
package com.drarario.daily.logic.history.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.logic.post.read.ReadStatusProvider;
import com.drarario.daily.logic.post.read.ReadStatusProvider.ReadRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Read state of posts: marked through the manager, kept in the app database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadHistoryManagerTest {

	@Before
	public void start() throws Exception {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		restart();
	}

	/** Drops the managers as a new process would; the database stays. */
	private static void restart() throws Exception {
		for (Class<?> c : new Class<?>[] {ReadHistoryManager.class, ReadStatusProvider.class}) {
			// Throws NoSuchFieldException if either class stops declaring a field named instance.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/**
	 * Only the post id, title and read time are filled in.
	 */
	private static ReadRecord record(long postId) {
		ReadRecord record = new ReadRecord();
		record.postId = postId;
		record.title = "post " + postId;
		record.readTime = System.currentTimeMillis();
		return record;
	}

	@Test
	public void markedPostStaysReadAfterRestart() throws Exception {
		assertFalse(ReadHistoryManager.getInstance().isRead(7));

		ReadHistoryManager.getInstance().saveRecord(record(7));
		assertTrue(ReadHistoryManager.getInstance().isRead(7));
		assertFalse(ReadHistoryManager.getInstance().isRead(8));

		restart();
		// A freshly built manager is loaded from the database before isRead is asked; without
		// load() the mark on post 7 cannot come back after the restart.
		ReadHistoryManager.getInstance().load();
		assertTrue(ReadHistoryManager.getInstance().isRead(7));
		assertFalse(ReadHistoryManager.getInstance().isRead(8));
	}

	@Test
	public void readingAPostAgainKeepsOneRecord() {
		ReadHistoryManager.getInstance().saveRecord(record(7));
		ReadHistoryManager.getInstance().saveRecord(record(7));

		// Two saves for post 7 must leave a single stored record.
		assertEquals(1, ReadStatusProvider.getInstance().getAll().size());
	}
}
