package com.drarario.daily.logic.download.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The queue the downloads run in, one at a time in the order they were asked for. Releasing it
 * stops the running download and drops the waiting ones; the next job starts a new queue.
 */
public class DownloadQueueManager {

	private static DownloadQueueManager instance;

	private ExecutorService executor;

	public static synchronized DownloadQueueManager getInstance() {
		if (instance == null) {
			instance = new DownloadQueueManager();
		}
		return instance;
	}

	public synchronized Future<?> submit(Runnable job) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor.submit(job);
	}

	public synchronized void release() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
