/*
 * Lets the host activity hear of bucket taps and of changes to the selection count.
 */
package com.application.filemanager.custom.mediachooser;

public interface BucketSelectionListener {
    public void onVideoBucketSelected(String bucketName);
    public void onSelectedCountChanged(int selectedCount);
}
