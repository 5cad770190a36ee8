package com.application.filemanager.custom.mediachooser;

import android.view.View;
import android.widget.AdapterView;

import com.application.fileops.FileUtils;

/**
 * While selection mode is on, each tap toggles the tapped bucket's selection through the fragment.
 */
class SelectionClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The adapter cast follows FileUtils.useGridView, so the flag must match the widget this
        // listener is attached to, or the cast throws.
        BucketItem img = FileUtils.useGridView ? ((BucketAdapter) adapterView.getAdapter()).getBucket(position) : ((ListBucketAdapter) adapterView.getAdapter()).getBucket(position);
        fragment.toggleSelection(img);
    }

    SelectionClickListener(BucketImageFragment _fragment) {
        fragment = _fragment;
    }

    final BucketImageFragment fragment;
}
