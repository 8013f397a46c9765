/*
 * Checks that TaskManager runs a BackgroundTask's execute on a thread other than the main thread
 * and its onComplete on the main thread, even when execute throws. SumTask records both threads
 * and opens a latch, and runAndWait submits it, waits for execute to start, then drives the main
 * looper until onComplete has run.
 */
package com.drarario.daily.logic.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskManagerTest {

	static class SumTask extends BackgroundTask {
		/**
		 * Counted down at the start of execute, before the failure check, so the wait also
		 * succeeds for failing tasks.
		 */
		final CountDownLatch executed = new CountDownLatch(1);
		final boolean fail;
		Thread workThread;
		Thread completeThread;
		int sum;

		SumTask(boolean fail) {
			this.fail = fail;
		}

		@Override
		protected void execute() {
			workThread = Thread.currentThread();
			executed.countDown();
			if (fail) {
				throw new IllegalStateException("work failed");
			}
			// Adds 1 through 10, so a completed run leaves sum at 55.
			for (int i = 1; i <= 10; i++) {
				sum += i;
			}
		}

		@Override
		protected void onComplete() {
			completeThread = Thread.currentThread();
		}
	}

	private void runAndWait(SumTask task) throws InterruptedException {
		TaskManager.submit(task);
		// Waits up to 5 s for execute to begin on its worker thread.
		assertTrue(task.executed.await(5, TimeUnit.SECONDS));
		long end = System.currentTimeMillis() + 5000;
		// onComplete is posted to the main looper, which runs here only when idled. The loop stops
		// once completeThread is set or 5 s have passed, and a timeout then shows as failed
		// assertions.
		while (task.completeThread == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	@Test
	public void runsWorkOnPoolThreadAndHandsResultToMainThread() throws Exception {
		SumTask task = new SumTask(false);
		runAndWait(task);
		assertNotSame(Looper.getMainLooper().getThread(), task.workThread);
		assertSame(Looper.getMainLooper().getThread(), task.completeThread);
		assertEquals(55, task.sum);
		assertTrue(task.isFinished());
	}

	@Test
	public void failedWorkStillCompletesOnMainThread() throws Exception {
		SumTask task = new SumTask(true);
		runAndWait(task);
		assertSame(Looper.getMainLooper().getThread(), task.completeThread);
		assertTrue(task.isFinished());
	}
}
