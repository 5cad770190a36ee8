/*
 * Takes the first path given to the task and, on completion, loads that file into an ImageView
 * with Picasso as a square, center-cropped thumbnail, showing the placeholder drawable while
 * loading.
 */
package com.application.filemanager.custom.mediachooser;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ThumbnailLoadTask extends BackgroundTask {
    private ImageView imageView;
    private Context mContext;
    private int placeholderRes;
    private int mWidth;

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs params to be a String array, as MediaListAdapter passes.
        return getFirstPath((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showThumbnail((String) result);
    }

    public ThumbnailLoadTask(Context context, ImageView imageView, int width, int placeholderRes) {
        this.imageView = imageView;
        this.mContext = context;
        this.placeholderRes = placeholderRes;
        this.mWidth = width;
    }

    protected String getFirstPath(String... filePaths) {
        // A null first entry gives null; an empty array throws ArrayIndexOutOfBoundsException.
        return filePaths[0] != null ? filePaths[0].toString() : null;
    }

    protected void showThumbnail(String url) {
        // With no path the placeholder drawable itself is loaded, so the view still gets a sized
        // image.
        if (url != null) {
            // The width sets both sides, so 100 gives a 100x100 center crop.
            Picasso.with(mContext).load(new File(url)).resize(mWidth, mWidth).centerCrop().placeholder(placeholderRes).into(imageView);
        } else {
            Picasso.with(mContext).load(placeholderRes).resize(mWidth, mWidth).centerCrop().placeholder(placeholderRes).into(imageView);
        }
    }
}
