/*
 * Implemented by the host activity, which receives the current number of selected video paths
 * after each toggle.
 */
package com.application.filemanager.custom.mediachooser;

public interface SelectionListener {
    void onVideoSelected(int count);
}
