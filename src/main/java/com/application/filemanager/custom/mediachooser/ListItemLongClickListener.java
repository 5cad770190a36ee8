package com.application.filemanager.custom.mediachooser;

import android.view.View;
import android.widget.AdapterView;

import com.application.filemanager.folders.MediaActivity;

/**
 * Starts selection mode on a long press in the list. It hides the activity's view-switch button,
 * flags the adapter for a redraw and routes later list taps to selectionClickListener. Then it
 * toggles the pressed bucket. Returning true consumes the press, so no ordinary click follows it.
 */
class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    ListItemLongClickListener(BucketImageFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((MediaActivity) fragment.getActivity()).switchViewButton.setVisibility(View.INVISIBLE);
        ListBucketAdapter adapter = (ListBucketAdapter) adapterView.getAdapter();
        adapter.selectionMode = true;
        adapter.notifyDataSetChanged();
        fragment.listView.setOnItemClickListener(fragment.selectionClickListener);
        BucketItem img = adapter.getBucket(i);
        fragment.toggleSelection(img);
        return true;
    }

    final BucketImageFragment fragment;
}
