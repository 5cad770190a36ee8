package com.application.filemanager.custom.mediachooser;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

/**
 * Builds one video thumbnail off the main thread, caches it, then redraws whichever adapter was
 * passed in.
 */
class VideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    private MediaGridAdapter imageGridAdapter;
    private MediaListAdapter galleryAdapter;
    private BucketAdapter gridAdapter;
    private ListBucketAdapter listAdapter;
    private String path;
    final ThumbnailLoader loader;

    public VideoThumbnailTask(ThumbnailLoader loader, String path, MediaGridAdapter adapter) {
        this.loader = loader;
        this.imageGridAdapter = adapter;
        this.path = path;
    }

    public VideoThumbnailTask(ThumbnailLoader loader, String path, MediaListAdapter adapter) {
        this.loader = loader;
        this.galleryAdapter = adapter;
        this.path = path;
    }

    public VideoThumbnailTask(ThumbnailLoader loader, String path, BucketAdapter adapter) {
        this.loader = loader;
        this.gridAdapter = adapter;
        this.path = path;
    }

    public VideoThumbnailTask(ThumbnailLoader loader, String path, ListBucketAdapter adapter) {
        this.loader = loader;
        this.listAdapter = adapter;
        this.path = path;
    }

    @Override
    protected void onPreExecute() {
        // The path is marked on the main thread before the work starts, so loadThumbnail will not
        // start a second task for it.
        loader.pendingPaths.add(path);
    }

    @Override
    protected Bitmap doInBackground(Void... unused) {
        Bitmap result = null;

        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 2);
            if (bitmap != null) {
                // The thumbnail is scaled to a square of maxWidth on both sides, whatever the
                // video's aspect ratio.
                result = Bitmap.createScaledBitmap(bitmap, loader.mMaxWidth, loader.mMaxWidth, false);
                loader.cacheBitmap(path, result);
            }
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onThumbnailReady(result);
    }

    protected void onThumbnailReady(Bitmap result) {
        // The pending mark is cleared even when no bitmap was made, so a later bind retries the
        // path.
        loader.pendingPaths.remove(path);

        // Each constructor sets exactly one adapter, so at most one branch runs.
        if (result != null) {
            if (imageGridAdapter != null) {
                imageGridAdapter.notifyDataSetChanged();
            } else if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            } else if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            } else if (galleryAdapter != null) {
                galleryAdapter.notifyDataSetChanged();
            }
        }
    }
}
