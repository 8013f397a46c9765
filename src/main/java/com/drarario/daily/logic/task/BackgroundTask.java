/*
 * Base class for work that runs on a TaskPool, which is the TaskManager singleton unless a pool
 * sets itself. start enqueues the shared runnable. A pool thread then calls execute, marks the
 * task finished, posts the task to the main-thread handler so onComplete runs there, and removes
 * the task from its pool. cancel only removes the task from the pool and sets a flag; execute must
 * check isCancelled itself if it is to stop early.
 */
package com.drarario.daily.logic.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarario.daily.util.Logger;

public abstract class BackgroundTask {
    protected static final String TAG = "Task";

    private static final int MSG_TASK_FINISHED = 0x01;

    private static int taskSequence = 0;

    /**
     * A single handler on the main looper, shared by all tasks, so every onComplete runs on the UI
     * thread; exceptions from onComplete are printed and do not reach the looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK_FINISHED:
                    try {
                        BackgroundTask task = (BackgroundTask) msg.obj;
                        task.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Names follow construction order: the first task is "Task-0", the next "Task-1", and so on.
     */
    private String taskName = "Task-" + (taskSequence++);
    private boolean cancelled;

    private boolean finished;

    private TaskPool pool = TaskManager.getInstance();

    private int timeout = 30000;
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // An exception from execute is logged, and the steps after it still run, so
                // finished is set and onComplete is posted after a failure too.
                execute();
                Logger.debug(TAG, taskName + " finished, bye!");
            } catch (Exception e) {
                Logger.error(TAG, "Task failed", e);
            }
            finished = true;
            // The cancelled flag is not checked, so a task whose runnable reaches this point still
            // gets onComplete.
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_TASK_FINISHED, BackgroundTask.this));
            if (pool != null) {
                pool.remove(BackgroundTask.this);
            }
        }
    };

    public void cancel() {
        if (pool != null) {
            pool.remove(this);
        }
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void start() {
        if (pool != null) {
            pool.enqueue(this);
        }
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    protected Runnable getRunnable() {
        return runnable;
    }

    public boolean isFinished() {
        return finished;
    }

    public void onPrepare() {

    }

    public String getName() {
        return taskName;
    }

    public void setName(String name) {
        taskName = name;
    }

    /**
     * The pool sets itself here when the task is enqueued and sets null when the task is removed.
     */
    protected final void setPool(TaskPool pool) {
        this.pool = pool;
    }

    protected abstract void execute();

    protected void onComplete() {

    }

    /**
     * Removes the task from its pool if it is still registered when it is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if (pool != null) {
            pool.remove(this);
        }
        super.finalize();
    }

}
