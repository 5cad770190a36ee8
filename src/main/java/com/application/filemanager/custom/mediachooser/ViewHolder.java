/*
 * Holds the views of one bucket grid cell, stored as the cell's tag so recycled cells skip
 * findViewById.
 */
package com.application.filemanager.custom.mediachooser;

import android.widget.FrameLayout;
import android.widget.TextView;

class ViewHolder {
    final BucketAdapter adapter;
    RoundedImageView thumbnail;
    FrameLayout checkContainer;
    TextView nameText;
    TextView countText;

    ViewHolder(BucketAdapter adapter) {
        this.adapter = adapter;
    }
}
