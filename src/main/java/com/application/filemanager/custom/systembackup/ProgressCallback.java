/*
 * Callback receiving one integer progress value on each report.
 */
package com.application.filemanager.custom.systembackup;

public interface ProgressCallback {
	void onProgress(int value);
}
