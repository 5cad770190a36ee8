/*
 * Sends storage-bar updates from background animation threads to the main thread. Each message
 * only names which bar to redraw. The progress value itself is read from MainActivity's fields
 * when the message is handled.
 */
package com.application.filemanager.folders;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Draws the storage bars on the main thread. The animation threads in MainActivity count the
 * progress up and post message 0 for the internal bar, 1 for the external bar.
 */
public class ProgressHandler extends Handler {
    private final MainActivity activity;

    public ProgressHandler(MainActivity activity) {
        // Binding to the main looper means messages posted from any thread are handled on the UI
        // thread, where the progress bars can be changed.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The field is read at handling time, so if several messages are queued, each
                // shows the latest value rather than the value when it was posted.
                activity.internalProgressBar.setProgress(activity.internalProgress);
                break;
            case 1:
                activity.externalProgressBar.setProgress(activity.externalProgress);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
