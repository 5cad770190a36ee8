/*
 * Pairs a background task with the values a handler message carries back to it.
 */
package com.application.filemanager.custom.mediachooser;

class AsyncTaskResult<Data> {
    final BackgroundTask task;
    final Data[] data;

    AsyncTaskResult(BackgroundTask task, Data... data) {
        this.task = task;
        this.data = data;
    }
}
