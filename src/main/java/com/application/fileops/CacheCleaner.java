/*
 * Background task that empties a directory by passing its entries to FileUtils.deleteFiles,
 * leaving the directory itself in place.
 */
package com.application.fileops;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Arrays;

class CacheCleaner extends AsyncTask<File, Void, Void>
{
    /**
     * Holds the application context, not the caller's, so a running task keeps no activity alive.
     */
    private Context _context;

    @Override protected Void doInBackground(File... params)
    {
        return cleanDirectory(params);
    }

    protected Void cleanDirectory(File... files)
    {
        // Only the first argument is used; execute must get at least one, or this index throws.
        File dir = files[0];
        if (dir != null && dir.isDirectory() && dir.listFiles() != null)
            try
            {
                FileUtils.deleteFiles(_context, Arrays.asList(dir.listFiles()));
            } catch (DirectoryNotEmptyException e)
            {
                // A subfolder that still holds files is left in place.
            }
        return null;
    }

    public CacheCleaner(Context context)
    {
        _context = context.getApplicationContext();
    }
}
