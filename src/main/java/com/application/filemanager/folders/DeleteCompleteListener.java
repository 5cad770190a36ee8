/*
 * Runs once a batch delete finishes. It passes the action bar's current selection to
 * onSelectedFilesChanged so the open view drops those files, then shows a toast with the deleted
 * count, refreshes the data and closes action mode. It reaches the action bar only through the
 * confirm listener that created it.
 */
package com.application.filemanager.folders;

import android.widget.Toast;

import com.application.fileops.DeleteListener;

import file.filemanagerpro.filemanagefree2018.R;

class DeleteCompleteListener implements DeleteListener {
    final DeleteConfirmListener confirmListener;

    DeleteCompleteListener(DeleteConfirmListener confirmListener){
        this.confirmListener = confirmListener;
    }

    @Override
    public void onDeleted(int numberOfDeletedItems) {
        System.out.println("<<<checking AppActionBar.onActiononClick() " + confirmListener.appActionBar.selectedFiles.size());
        // The same selectedFiles set handed to the delete call is passed here.
        confirmListener.appActionBar.onSelectedFilesChanged(confirmListener.appActionBar.selectedFiles);
        Toast.makeText(confirmListener.appActionBar, confirmListener.appActionBar.getString(R.string._d_files_deleted, numberOfDeletedItems), Toast.LENGTH_SHORT).show();
        confirmListener.appActionBar.onDataChanged();
        confirmListener.appActionBar.finishActionMode(false);
    }
}
