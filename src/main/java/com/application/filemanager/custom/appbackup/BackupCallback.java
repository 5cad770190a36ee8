package com.application.filemanager.custom.appbackup;

/**
 * The hosting activity implements this; the backup task calls it once copying ends.
 */
public interface BackupCallback
{
	/**	 * Callback for backups.	 */
	void onBackupComplete();
}
