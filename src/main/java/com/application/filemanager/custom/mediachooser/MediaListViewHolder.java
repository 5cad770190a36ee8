/*
 * Groups the views of one media row so the list adapter can refill a recycled row without looking
 * its views up again.
 */
package com.application.filemanager.custom.mediachooser;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row's views so recycled rows skip findViewById.
 */
class MediaListViewHolder {
    /**
     * The adapter that owns the row; it is fixed when the holder is built.
     */
    final MediaListAdapter adapter;
    FrameLayout checkOverlay;
    TextView nameText;
    TextView dateText;
    ImageView thumbnail;
    TextView sizeText;

    MediaListViewHolder(MediaListAdapter mediaListAdapter) {
        this.adapter = mediaListAdapter;
    }
}
