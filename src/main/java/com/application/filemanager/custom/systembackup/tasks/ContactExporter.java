package com.application.filemanager.custom.systembackup.tasks;

/**
 * Adds nothing to TableExporter. All export behaviour is inherited.
 */
public class ContactExporter extends TableExporter {
}
