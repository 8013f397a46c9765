/*
 * Tests the search page, reached in setUp from tab 0 logged in through the "Animals" category and
 * the search hint, with BackendServer proxied. search types a keyword, settles, fires the
 * keyboard's search action and settles again. The tests then read the page texts for results and
 * history, and check that SearchHistoryManager holds nothing after clearing.
 */
package com.drarario.daily.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drarario.daily.R;
import com.drarario.daily.ui.DiscoveryScreen;
import com.drarario.daily.ui.search.history.SearchHistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import backend.BackendServer;

/** Search from the topic categories page: results, and the history kept, shown and cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DiscoverySearchTest {
	private final DiscoveryScreen screen = new DiscoveryScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(0, true).tap("Animals").tap("搜索话题和内容");
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * Looked up again on each call from whatever fragment is on top.
	 */
	private EditText box() {
		return (EditText) screen.top().getView().findViewById(R.id.search_edittext);
	}

	private void search(String keyword) throws Exception {
		// Settling between typing and the search action lets whatever the text change sets off run
		// first.
		box().setText(keyword);
		screen.settle();
		box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		screen.settle();
	}

	@Test
	public void keywordShowsMatchingTopicsAndPosts() throws Exception {
		assertTrue(screen.top() instanceof DiscoverSearchFragment);

		search("cat");

		assertTrue(screen.texts().toString(), screen.texts().containsAll(Arrays.asList("相关话题", "31人关注", "相关内容", "250阅读")));

		// a second query on the same page starts again from its first page
		search("puppy");
		// "240阅读" belongs to the puppy results.
		assertTrue(screen.texts().toString(), screen.texts().contains("240阅读"));
	}

	@Test
	public void historyIsKeptShownAndCleared() throws Exception {
		search("noodles");
		// An empty box shows the history instead of results.
		box().setText("");
		screen.settle();
		assertTrue(screen.texts().toString(), screen.texts().contains("noodles"));

		screen.tap("清除");

		assertFalse(screen.texts().contains("noodles"));
		// Clearing also empties the stored history, not only the list on screen.
		assertEquals(0, SearchHistoryManager.getInstance().getAll().size());
	}
}
