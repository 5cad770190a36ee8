/*
 * Groups the views of one bucket row so the list adapter can fill a recycled row without searching
 * its view tree again.
 */
package com.application.filemanager.custom.mediachooser;

import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Row views are cached in the row's tag, so findViewById runs once per row.
 */
class ListBucketViewHolder {
    /**
     * The adapter this row belongs to; it is set once in the constructor.
     */
    final ListBucketAdapter adapter;
    TextView nameView, dateView, sizeView;
    FrameLayout checkOverlay;
    RoundedImageList thumbnail;

    ListBucketViewHolder(ListBucketAdapter listBucketAdapter) {
        adapter = listBucketAdapter;
    }
}
