/*
 * Fronts BitmapCache with a lazy loader. getThumbnail answers from memory when it can. Otherwise
 * it builds the thumbnail with FileUtils.getThumbnail and stores any non-null result.
 */
package com.application.fileops;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * App-wide thumbnail cache for the file lists; it takes one eighth of the app's memory.
 */
public class AppCache
{
    private final BitmapCache thumbnails;

    public AppCache(Context context)
    {
        int memoryClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes. For example, 64 gives 64 * 1024 * 1024 / 8 = 8388608
        // bytes for thumbnails.
        thumbnails = new BitmapCache(memoryClass * 1024 * 1024 / 8);
    }

    /**
     * Null when the file has no thumbnail (folders, files that are neither image nor video).
     */
    public Bitmap getThumbnail(File file)
    {
        Bitmap bitmap = thumbnails.get(file);
        if (bitmap == null)
        {
            bitmap = FileUtils.getThumbnail(file);
            // A null result is not stored, so a file with no thumbnail is decoded again on every
            // call.
            if (bitmap != null)
                thumbnails.put(file, bitmap);
        }
        return bitmap;
    }
}
