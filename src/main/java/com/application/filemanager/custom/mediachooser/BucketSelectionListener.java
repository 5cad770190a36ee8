package com.application.filemanager.custom.mediachooser;

/**
 * Callbacks the host activity must implement for bucket taps and selection counts.
 */
public interface BucketSelectionListener {
    public void onPathSelected(String path);
    public void onSelectedCountChanged(int selectedCount);
}
