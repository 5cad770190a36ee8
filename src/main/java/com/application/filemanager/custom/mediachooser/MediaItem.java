/*
 * Holds one video entry: size in bytes, dateAdded in milliseconds, and duration as preformatted
 * m:ss text.
 */
package com.application.filemanager.custom.mediachooser;

public class MediaItem {

    public long size;
    public long dateAdded;
    public String path = null;
    public boolean selected = false;
    public String duration;

    public MediaItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;

    }
}
