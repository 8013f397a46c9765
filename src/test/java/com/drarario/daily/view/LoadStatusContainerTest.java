/*
 * Robolectric tests for LoadStatusContainer, built on the plain Application with a retry listener
 * that counts its calls. Each test drives the container through onEmpty, onError, onSuccess,
 * updateState and onRelease, and reads the tip text and the progress visibility back by id.
 * Together they fix these rules: a tap retries only after an error, a retry shows loading and
 * blocks more retries until a result comes, and release stops retries.
 */
package com.drarario.daily.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.drarario.daily.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The load status a page shows over its content while loading, when empty and after an error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadStatusContainerTest {

	private Application app;
	private LoadStatusContainer container;
	/**
	 * Counts onRetry calls; JUnit makes a new test object per test, so the count starts at 0 each
	 * time.
	 */
	private int retries;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		container = new LoadStatusContainer(app);
		container.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				retries++;
			}
		});
	}

	private String tip() {
		return ((TextView) container.findViewById(R.id.load_status_tip)).getText().toString();
	}

	private int progressVisibility() {
		return container.findViewById(R.id.load_status_progress).getVisibility();
	}

	@Test
	public void loadingThenEmptyThenContent() {
		assertEquals(IStatus.STATE_LOADING, container.getState());
		assertEquals(View.VISIBLE, progressVisibility());

		// null gives the tip from s_status_tip_empty, while a string is shown as given, as the
		// lines below check.
		container.onEmpty(null);
		assertEquals(app.getString(R.string.s_status_tip_empty), tip());
		assertEquals(View.GONE, progressVisibility());
		container.updateState(IStatus.STATE_EMPTY);
		assertEquals(IStatus.STATE_EMPTY, container.getState());
		container.onEmpty("No followers yet");
		assertEquals("No followers yet", tip());
		// a tap on the empty tip does not reload
		container.performClick();
		assertEquals(0, retries);

		container.onSuccess();
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void errorRetriesOnTapAndShowsLoading() {
		// onSuccess first hides the container, so the visibility check below shows that onError
		// brings it back.
		container.onSuccess();
		container.onError();
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(app.getString(R.string.s_status_tip_error), tip());

		container.performClick();
		assertEquals(1, retries);
		assertEquals(IStatus.STATE_LOADING, container.getState());
		assertEquals(View.VISIBLE, progressVisibility());
		// loading again: further taps wait for the result
		container.performClick();
		assertEquals(1, retries);

		container.onError("Network is down");
		assertEquals("Network is down", tip());
		// After onRelease a tap on the error tip no longer retries, and the state is not loading.
		container.onRelease();
		container.performClick();
		assertEquals(1, retries);
		assertFalse(container.getState() == IStatus.STATE_LOADING);
	}
}
