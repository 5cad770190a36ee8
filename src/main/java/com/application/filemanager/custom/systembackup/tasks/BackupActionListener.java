/*
 * Notified with the exported file after BackupTask's successful export.
 */
package com.application.filemanager.custom.systembackup.tasks;

import java.io.File;

public interface BackupActionListener {
    void onExported(File backupFile);

}
