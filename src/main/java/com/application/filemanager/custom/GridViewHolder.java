/*
 * Keeps the views of one media grid cell as its tag, so MediaGridAdapter can rebind recycled cells
 * without looking them up again.
 */
package com.application.filemanager.custom;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.filemanager.custom.mediachooser.RoundedImageView;

class GridViewHolder {
    MediaGridAdapter adapter;
    RoundedImageView image;
    TextView name;
    FrameLayout checkFrame;

    GridViewHolder(MediaGridAdapter adapter) {
        this.adapter = adapter;
    }
}
