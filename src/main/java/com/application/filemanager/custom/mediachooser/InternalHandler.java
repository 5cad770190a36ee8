/*
 * Relays an AsyncTaskResult taken from a message back to the task it names.
 */
package com.application.filemanager.custom.mediachooser;

import android.os.Handler;
import android.os.Message;

class InternalHandler extends Handler {
    InternalHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        AsyncTaskResult result = (AsyncTaskResult) msg.obj;
        // Code 1 passes only the first data value to finish, code 2 passes the whole array to
        // onProgressUpdate, and any other code is ignored.
        switch (msg.what) {
            case 1:
                result.task.finish(result.data[0]);
                return;
            case 2:
                result.task.onProgressUpdate(result.data);
                return;
            default:
                return;
        }
    }
}
