/*
 * Tests SearchHistoryManager against the app database under Robolectric. Before each test the test
 * application goes into AppContextHolder, and the private dbHelper field of the SearchHistoryDao
 * singleton is nulled by reflection, dropping any helper kept from an earlier test.
 */
package com.drarario.daily.ui.search.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.logic.database.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/** Search history in the app database, through SearchHistoryManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryManagerTest {

	@Before
	public void freshDatabase() throws Exception {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		// getDeclaredField throws NoSuchFieldException if the field is renamed, which fails every
		// test here in setup.
		Field helper = SearchHistoryDao.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		helper.set(SearchHistoryDao.getInstance(), null);
	}

	/**
	 * Builds an entry with only keyword and timestamp set.
	 */
	private static SearchHistory search(String keyword, long time) {
		SearchHistory history = new SearchHistory();
		history.keyword = keyword;
		history.timestamp = time;
		return history;
	}

	@Test
	public void keepsOneEntryPerKeywordNewestFirst() {
		SearchHistoryManager manager = SearchHistoryManager.getInstance();
		manager.add(search("cat", 1000));
		manager.add(search("dog", 2000));
		// Traced: cat at 1000, dog at 2000, cat at 3000; the second cat replaces the first,
		// leaving 2 entries, cat at 3000 first and dog at 2000 second.
		manager.add(search("cat", 3000));

		List<SearchHistory> all = manager.getAll();
		assertEquals(2, all.size());
		assertEquals("cat", all.get(0).keyword);
		assertEquals(3000, all.get(0).timestamp);
		assertEquals("dog", all.get(1).keyword);
	}

	@Test
	public void clearingRemovesEveryEntryAndReportsSuccess() {
		SearchHistoryManager manager = SearchHistoryManager.getInstance();
		manager.add(search("cat", 1000));
		manager.add(search("dog", 2000));
		// An array lets the anonymous callback record calls; index 0 marks prepare and index 1
		// marks release.
		final boolean[] result = new boolean[2];

		// The current entries are passed in, and an empty history afterwards is what this test
		// counts as cleared.
		manager.replaceAll(manager.getAll(), new Callback() {
			@Override
			public void prepare() {
				result[0] = true;
			}

			@Override
			public void release() {
				result[1] = true;
			}
		});

		assertTrue(result[0]);
		// Success is reported through prepare alone; release is expected not to be called.
		assertFalse(result[1]);
		assertTrue(manager.getAll().isEmpty());
	}
}
