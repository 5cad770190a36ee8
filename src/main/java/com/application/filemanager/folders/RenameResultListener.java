/*
 * Takes the text from the rename dialog and renames originalFile to that name within its own
 * folder. On success it closes action mode, refreshes the data, shows a toast and reports the old
 * file's allFiles index with the new name to onFileRenamed. On failure or any exception it shows a
 * toast instead.
 */
package com.application.filemanager.folders;

import android.widget.Toast;

import com.application.fileops.FileUtils;
import com.application.fileops.InputResult;
import com.application.fileops.SettingsReceiver;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;

class RenameResultListener implements SettingsReceiver<CharSequence> {
    final AppActionBar appActionBar;
    final File originalFile;

        RenameResultListener(AppActionBar appActionBar, File originalFile) {
        this.appActionBar = appActionBar;
        this.originalFile = originalFile;
    }

    @Override
    public void receive(InputResult<CharSequence> result) {
        try {
            String newFileName = result.getResult().toString();
            // Only the name changes: /x/a.jpg with the input b.jpg targets /x/b.jpg.
            File newFileDestination = new File(originalFile.getParentFile(), newFileName);

            if (FileUtils.renameFile(appActionBar,originalFile, newFileDestination)) {

                appActionBar.finishActionMode(false);
                appActionBar.onDataChanged();
                Toast.makeText(appActionBar, R.string.file_renamed, Toast.LENGTH_SHORT).show();
                // indexOf looks up originalFile by its old path, so it must run before
                // onFileRenamed replaces that entry.
                appActionBar.onFileRenamed(appActionBar.allFiles.indexOf(originalFile), newFileName);
            } else {
                Toast.makeText(appActionBar, appActionBar.getString(R.string.file_could_not_be_renamed_to_s, newFileName), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(appActionBar, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
