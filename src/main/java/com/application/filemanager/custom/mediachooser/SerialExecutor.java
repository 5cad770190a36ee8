/*
 * Hands runnables one at a time to BackgroundTask.THREAD_POOL_EXECUTOR, starting the next only
 * after the previous has returned.
 */
package com.application.filemanager.custom.mediachooser;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs queued tasks one after another on the shared thread pool.
class SerialExecutor implements Executor {
    /**
     * The wrapped task now running, or null when idle; execute only starts scheduling when this is
     * null.
     */
    Runnable active;
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

    SerialExecutor() {
    }

    @Override
    public synchronized void execute(final Runnable r) {
        // Wrapping r puts scheduleNext in finally, so the queue keeps moving even when r throws.
        this.tasks.offer(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    SerialExecutor.this.scheduleNext();
                }
            }
        });
        if (this.active == null) {
            scheduleNext();
        }
    }

    /**
     * Synchronized because it is called both from execute and from pool threads as each task ends.
     */
    protected synchronized void scheduleNext() {
        this.active = this.tasks.poll();
        if (this.active != null) {
            BackgroundTask.THREAD_POOL_EXECUTOR.execute(this.active);
        }
    }
}
