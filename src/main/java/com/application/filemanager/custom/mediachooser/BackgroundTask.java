/*
 * Runs doInBackground once on an executor and then onPostExecute through InternalHandler.
 * executeOnExecutor calls onPreExecute on the caller's thread, stores the params in the worker and
 * queues the FutureTask. The worker lowers its thread priority, computes the result and posts it
 * as message 1; finish then calls onPostExecute. Status moves PENDING to RUNNING to FINISHED, and
 * each task can be executed only once.
 */
package com.application.filemanager.custom.mediachooser;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the thread
 * that first loaded this class (the main thread), the way AsyncTask does for the thumbnail loads.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Because the LinkedBlockingQueue is unbounded, the pool never grows past its 5 core threads;
     * further tasks wait in the queue.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private static final InternalHandler handler = new InternalHandler();

    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;
    private volatile TaskStatus status = TaskStatus.PENDING;

    public BackgroundTask() {
        worker = new WorkerCallable<Params, Result>() {
            public Result call() throws Exception {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // If doInBackground throws, the FutureTask keeps the exception, postResult is
                // skipped, onPostExecute never runs and the status stays RUNNING.
                return postResult(doInBackground(params));
            }
        };
        future = new FutureTask<Result>(worker);
    }

    private Result postResult(Result result) {
        handler.obtainMessage(1, new AsyncTaskResult<Result>(this, result)).sendToTarget();
        // The result is also returned, so the FutureTask holds the same value that was posted.
        return result;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    void finish(Result result) {
        onPostExecute(result);
        // FINISHED is set only after onPostExecute returns.
        status = TaskStatus.FINISHED;
    }

    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // A second execute call on the same task throws, even after it has finished.
        if (status != TaskStatus.PENDING)
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        status = TaskStatus.RUNNING;
        onPreExecute();
        // Params are stored before the task is queued, so call() reads them when a worker thread
        // picks it up.
        worker.params = params;
        exec.execute(future);
        return this;
    }
}
