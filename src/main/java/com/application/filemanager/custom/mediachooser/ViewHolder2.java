package com.application.filemanager.custom.mediachooser;

import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Row views are cached in the row's tag, so findViewById runs once per row.
 */
class ViewHolder2 {
    final ListBucketAdapter adapter;
    TextView nameView, pathView, sizeView;
    FrameLayout checkOverlay;
    RoundedImageList thumbnail;

    ViewHolder2(ListBucketAdapter listBucketAdapter) {
        adapter = listBucketAdapter;
    }
}
