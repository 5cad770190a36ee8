/*
 * Queues a video thumbnail request. The background step only passes the path through, and the
 * post-execute step hands it to a ThumbnailLoader shared by every task. The loader lives in the
 * ThumbnailManager singleton, and the first task to find it empty creates it, so its cache size
 * and dimensions come from that first task's width.
 */
package com.application.filemanager.custom.mediachooser;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

/**
 * Async task for loading thumbnails of video files.
 * Thumbnails are cached in memory.
 */
public class ImageLoadTask extends BackgroundTask {
    private static ThumbnailLoader cache;
    private int mWidth;
    private boolean cacheOnly;
    private ImageView imageView;
    public Fragment fragment;

    /** Constructor. */
    public ImageLoadTask(Fragment fragment, ImageView imageView, boolean cacheOnly, int width) {
        super();
        this.imageView = imageView;
        this.fragment = fragment;
        this.mWidth = width;
        this.cacheOnly = cacheOnly;

        /*
         * One eighth of the memory allocated to this
         * application by the OS.
         */
        int cacheSize = ((ActivityManager) fragment.getActivity().getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8;

        /* Retrieve cache. */
        ThumbnailManager thumbnailManager =
                ThumbnailManager.getInstance();
        // The static field is refreshed from the singleton on every construction. cacheSize,
        // computed above as memory class × 1024 × 1024 / 8 (a class of 128 gives 16777216), is
        // used only when no loader exists yet; later tasks ignore their own cacheSize and width.
        cache = thumbnailManager.thumbnailLoader;
        if (cache == null) {
            cache = new ThumbnailLoader(
                    cacheSize, mWidth, mWidth);

            thumbnailManager.thumbnailLoader = cache;
        }
    }

    protected Object doInBackground(Object[] params) {
        return resolvePath((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyResult((String) result);
    }

    protected String resolvePath(String... params) {
        return params[0].toString();
    }

    protected void applyResult(String result) {
        cache.loadThumbnail(fragment, result, imageView, cacheOnly);
    }
}
