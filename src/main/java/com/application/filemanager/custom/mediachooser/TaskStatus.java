/*
 * Lifecycle stages a background task can report.
 */
package com.application.filemanager.custom.mediachooser;

public enum TaskStatus {
    PENDING,
    RUNNING,
    FINISHED
}
