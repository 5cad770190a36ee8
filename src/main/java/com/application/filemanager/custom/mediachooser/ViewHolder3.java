package com.application.filemanager.custom.mediachooser;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row's views so recycled rows skip findViewById. pathText holds the date.
 */
class ViewHolder3 {
    final MediaListAdapter adapter;
    FrameLayout checkOverlay;
    TextView nameText;
    TextView pathText;
    ImageView thumbnail;
    TextView sizeText;

    ViewHolder3(MediaListAdapter mediaListAdapter) {
        this.adapter = mediaListAdapter;
    }
}
