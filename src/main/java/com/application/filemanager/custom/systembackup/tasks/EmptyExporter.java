/*
 * Records the requested file name and reports zero rows without creating any file.
 */
package com.application.filemanager.custom.systembackup.tasks;

/**
 * Exporter that writes no data.
 */
public class EmptyExporter extends Exporter {
    private String filename = null;
    
    protected EmptyExporter() {
        super(null);
    }

    @Override
    public int exportTo(String filename) {
        this.filename = filename;
        return 0;
    }

    @Override
    public String[] getFilenames() {
        // Returns the name last passed to exportTo, or null if there was none.
        return new String[] {filename};
    }

}
