/*
 * Wraps a ThreadPoolExecutor with a work queue of ten and maps each enqueued BackgroundTask to its
 * Future, so the task can be cancelled later. enqueue, remove and clearAll all lock on the pool,
 * so the map and queue change under one lock. Work the executor rejects goes to a handler that
 * drops it without throwing. shutdown cancels all known work before the executor stops taking new
 * work.
 */
package com.drarario.daily.logic.task;

import com.drarario.daily.util.Logger;

import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TaskPool {
    protected static final String TAG = "ThreadPool";
    /**
     * The keys are weak, so a task that nothing else references can drop out of the map without
     * remove being called.
     */
    private WeakHashMap<BackgroundTask, Future<?>> futures = new WeakHashMap<BackgroundTask, Future<?>>();
    /**
     * Threads beyond the two core threads start only once this queue is full. For example, with 2
     * running and 10 queued, the 13th task starts a third thread; with 8 running and 10 queued,
     * the 19th is rejected.
     */
    private ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
    private ThreadPoolExecutor executor;

    private TaskPool() {

    }

    public TaskPool(int poolSize, int maxSize, long aliveTime, final int priority) {
        executor = new ThreadPoolExecutor(poolSize, maxSize, aliveTime,
                TimeUnit.SECONDS, workQueue, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setPriority(priority);
                        return thread;
                    }

                }, new RejectedExecutionHandler() {

                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // Nothing is thrown, so the submit call returns normally and the rejected
                        // task never runs.
                        executor.remove(r);
                    }
                });
    }

    synchronized void enqueue(BackgroundTask task) {
        if (task != null) {
        	Logger.debug(TAG, "Put " + task.getName() + " into thread pool!");
        	
            // The pool is set on the task after submit, and the future is stored under the task so
            // that remove and clearAll can find it.
            Future<?> future = executor.submit(task.getRunnable());
            task.setPool(this);
            futures.put(task, future);
        }
    }

    synchronized void remove(BackgroundTask task) {
        if (task != null) {
            Future<?> future = futures.remove(task);
            if (future != null) {
                // cancel(true) also interrupts the thread if the task is already running.
                future.cancel(true);
            }
            executor.remove(task.getRunnable());
            task.setPool(null);
        }
    }

    synchronized void clearAll() {
        // purge removes cancelled work from the queue and the queue is then emptied, so queued
        // tasks never start. Every tracked future is then cancelled with interruption, and the map
        // is cleared.
        executor.purge();
        workQueue.clear();

        if (futures.isEmpty() == false) {
            Set<BackgroundTask> keys = futures.keySet();
            Iterator<BackgroundTask> iterator = keys.iterator();
            BackgroundTask task = null;
            while (iterator.hasNext()) {
                task = iterator.next();
                Future<?> future = futures.get(task);
                Logger.debug(TAG, "Purge thread pool, " + task.getName() + " removed!");
                if (future != null) {
                    future.cancel(true);
                }
            }
            futures.clear();
        }
    }

    /**
     * clearAll runs first so queued work is discarded, and executor.shutdown then refuses new
     * work.
     */
    public void shutdown() {
        clearAll();
        executor.shutdown();
    }

}
