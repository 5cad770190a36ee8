/*
 * Caches video thumbnails in memory by path and starts a VideoThumbnailTask for paths not yet
 * cached. loadThumbnail shows the cached bitmap or a video placeholder. On a miss it builds a task
 * bound to the calling fragment's grid or list adapter, chosen by FileUtils.useGridView. The task
 * fills the cache through cacheBitmap and keeps its path in pendingPaths while it runs, so
 * repeated misses for that path start nothing new.
 */
package com.application.filemanager.custom.mediachooser;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.widget.ImageView;

import file.filemanagerpro.filemanagefree2018.R;

import com.application.fileops.FileUtils;

import java.util.ArrayList;

public class ThumbnailLoader {
    /**
     * Sized in bytes through sizeOf, so LruCacheSize is a byte budget; once it is exceeded, the
     * least recently used bitmaps are evicted first.
     */
    private LruCache<String, Bitmap> cache;
    int mMaxWidth;
    /**
     * Paths with a VideoThumbnailTask in flight, added in its onPreExecute and removed in
     * onThumbnailReady, both of which run on the main thread.
     */
    ArrayList<String> pendingPaths;


    public ThumbnailLoader(int LruCacheSize, int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        cache = new LruCache<String, Bitmap>(LruCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            // Counts four bytes per pixel: a 200x200 thumbnail weighs 160,000, so a 4,000,000
            // budget holds 25 of them.
            protected int sizeOfBitmap(String key, Bitmap value) {
                return value.getHeight() * value.getWidth() * 4;
            }
        };

        pendingPaths = new ArrayList<String>();
    }

    /**
     * Keeps the first bitmap stored for a path and drops any later one for the same path; the task
     * calls this from its background thread.
     */
    final void cacheBitmap(String path, Bitmap bitmap) {
        if (getCachedBitmap(path) == null)
            cache.put(path, bitmap);
    }

    private Bitmap getCachedBitmap(String path) {
        return cache.get(path);
    }

    public void loadThumbnail(Fragment fragment, String path, ImageView imageView, boolean checkForCacheOnly) {
        Bitmap bitmap = getCachedBitmap(path);

        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            // The placeholder stays until the task finishes and its adapter redraws.
            imageView.setImageResource(R.drawable.ic_cat_video);
            // Callers passing checkForCacheOnly get the placeholder without a task, and a path
            // that is already pending starts nothing new.
            if (!checkForCacheOnly && !pendingPaths.contains(path)) {
                if (fragment instanceof MediaChooserFragment) {
                    MediaChooserFragment parentFragment = (MediaChooserFragment) fragment;
                    VideoThumbnailTask videoThumbnailTask;
                    // Only the adapter handed to the task is notified when the thumbnail is ready,
                    // so the choice follows the view on screen; fragments of any other type get no
                    // task.
                    if (FileUtils.useGridView) {
                        videoThumbnailTask = new VideoThumbnailTask(this, path, parentFragment.getGridAdapter());
                    } else {
                        videoThumbnailTask = new VideoThumbnailTask(this, path, parentFragment.getListAdapter());
                    }
                    // execute() uses AsyncTask's default serial executor, so thumbnails are made
                    // one after another.
                    videoThumbnailTask.execute();
                } else if (fragment instanceof VideoBucketFragment) {
                    VideoBucketFragment parentFragment = (VideoBucketFragment) fragment;
                    VideoThumbnailTask videoThumbnailTask;
                    if (FileUtils.useGridView) {
                        videoThumbnailTask = new VideoThumbnailTask(this, path, parentFragment.getGridAdapter());
                    } else {
                        videoThumbnailTask = new VideoThumbnailTask(this, path, parentFragment.getListAdapter());
                    }
                    videoThumbnailTask.execute();
                }
            }
        }
    }
}
