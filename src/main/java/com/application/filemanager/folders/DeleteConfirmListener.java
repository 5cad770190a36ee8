/*
 * A dialog button handler that deletes the action bar's selected files, whatever button index it
 * gets, and chains a DeleteCompleteListener to update the screen afterwards.
 */
package com.application.filemanager.folders;

import android.content.DialogInterface;

import com.application.fileops.FileUtils;

class DeleteConfirmListener implements  DialogInterface.OnClickListener {
    final AppActionBar appActionBar;

    DeleteConfirmListener(AppActionBar appActionBar) {
        this.appActionBar = appActionBar;

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        FileUtils.deleteFiles(appActionBar,appActionBar.selectedFiles,new DeleteCompleteListener(this));
    }
}
