/*
 * Caches one grid cell's child views as that view's tag, so recycled cells skip the findViewById
 * lookups.
 */
package com.application.filemanager.custom.mediachooser;

import android.widget.FrameLayout;
import android.widget.TextView;

class GridViewHolder {
    RoundedImageView thumbnailView;
    FrameLayout checkOverlay;
    TextView dataText, nameText;
    final MediaGridAdapter owner;


    GridViewHolder(MediaGridAdapter owner) {
        this.owner = owner;
    }
}
