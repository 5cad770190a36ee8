/*
 * Makes one video's thumbnail off the main thread, scales it to a square of the loader's
 * mMaxWidth, stores it in the loader's cache, then tells the adapter it was built with to redraw.
 * The path stays in loader.pendingPaths from onPreExecute until onThumbnailReady, which keeps
 * ThumbnailLoader from starting a second task for it while this one runs.
 */
package com.application.filemanager.custom.mediachooser;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

class VideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Each constructor sets only one of these four; onThumbnailReady notifies the first non-null
     * one.
     */
    private MediaGridAdapter mediaGridAdapter;
    private MediaListAdapter mediaListAdapter;
    private BucketAdapter bucketAdapter;
    private ListBucketAdapter listBucketAdapter;
    private String path;
    final ThumbnailLoader loader;

    public VideoThumbnailTask(ThumbnailLoader loader, String path, MediaGridAdapter adapter) {
        this.loader = loader;
        this.mediaGridAdapter = adapter;
        this.path = path;
    }

    public VideoThumbnailTask(ThumbnailLoader loader, String path, MediaListAdapter adapter) {
        this.loader = loader;
        this.mediaListAdapter = adapter;
        this.path = path;
    }

    public VideoThumbnailTask(ThumbnailLoader loader, String path, BucketAdapter adapter) {
        this.loader = loader;
        this.bucketAdapter = adapter;
        this.path = path;
    }

    public VideoThumbnailTask(ThumbnailLoader loader, String path, ListBucketAdapter adapter) {
        this.loader = loader;
        this.listBucketAdapter = adapter;
        this.path = path;
    }

    @Override
    protected void onPreExecute() {
        // Marks the path before the work starts, so another loadThumbnail miss for it in the
        // meantime starts nothing.
        loader.pendingPaths.add(path);
    }

    @Override
    protected Bitmap doInBackground(Void... unused) {
        Bitmap result = null;

        try {
            // Takes a full-screen-kind frame, then stretches it to mMaxWidth on both sides without
            // keeping the aspect ratio: a 1280x720 frame with mMaxWidth 200 becomes 200x200.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            if (bitmap != null) {
                result = Bitmap.createScaledBitmap(bitmap, loader.mMaxWidth, loader.mMaxWidth, false);
                // Cached on the worker thread, before the main thread is told.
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
        // The path is released even when there is no bitmap, so a later miss retries; a null
        // result notifies no adapter.
        loader.pendingPaths.remove(path);

        if (result != null) {
            if (mediaGridAdapter != null) {
                mediaGridAdapter.notifyDataSetChanged();
            } else if (bucketAdapter != null) {
                bucketAdapter.notifyDataSetChanged();
            } else if (listBucketAdapter != null) {
                listBucketAdapter.notifyDataSetChanged();
            } else if (mediaListAdapter != null) {
                mediaListAdapter.notifyDataSetChanged();
            }
        }
    }
}
