/*
 * Single shared TaskPool with two core threads and at most eight, where idle extra threads live
 * three seconds at normal priority. submit enqueues a task into it, and stop clears its work and
 * shuts the executor down.
 */
package com.drarario.daily.logic.task;

public class TaskManager extends TaskPool {

    protected static final String TAG = "TaskManager";

    private static final int MAX_POOL_SIZE = 8;

    private static volatile TaskManager instance;

    private TaskManager() {
        super(2, MAX_POOL_SIZE, 3, Thread.NORM_PRIORITY);
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public static void submit(BackgroundTask task) {
        TaskManager inst = getInstance();

        inst.enqueue(task);
    }

    /**
     * The stopped instance stays as the singleton, so later submissions reach an executor that has
     * been shut down.
     */
    public static void stop() {
        TaskManager inst = getInstance();
        inst.shutdown();
    }
}
