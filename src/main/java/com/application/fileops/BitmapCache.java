/*
 * Extends the platform LruCache so that its size limit is counted in bitmap bytes instead of entry
 * count.
 */
package com.application.fileops;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Thumbnails kept in memory by file, the least recently used dropped first once the bytes they
 * take pass the limit.
 */
public class BitmapCache extends LruCache<File, Bitmap>
{
    public BitmapCache(int maxBytes)
    {
        super(maxBytes);
    }

    @Override protected int sizeOf(File key, Bitmap value)
    {
        // Weighing each entry by its pixel bytes makes the limit passed to the constructor a byte
        // budget.
        return value.getByteCount();
    }
}
