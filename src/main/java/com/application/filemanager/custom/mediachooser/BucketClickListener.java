/*
 * Forwards a tap on a bucket row to the fragment's listener, passing the tapped item's name, after
 * giving the fragment a chance to show a full-screen ad.
 */
package com.application.filemanager.custom.mediachooser;

import android.view.View;
import android.widget.AdapterView;

class BucketClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        fragment.showAds();
        BucketItem item = (BucketItem) adapterView.getItemAtPosition(position);
        fragment.listener.onBucketSelected(item.name);
    }

    BucketClickListener(BucketImageFragment _fragment) {
        fragment = _fragment;
    }

    final BucketImageFragment fragment;
}
