/*
 * An empty TableExporter subclass relying on inherited behavior alone.
 */
package com.application.filemanager.custom.systembackup.tasks;

public class DefaultTableExporter extends TableExporter {
    
}
