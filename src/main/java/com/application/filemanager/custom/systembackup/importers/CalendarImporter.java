/*
 * A TableImporter subclass with an empty body, inheriting all behavior unchanged.
 */
package com.application.filemanager.custom.systembackup.importers;

public class CalendarImporter extends TableImporter {
}
