/*
 * App-wide holder that passes chosen media between screens: selected items, pending items and
 * selected albums. Each setter keeps the given list itself, and each getter returns null until its
 * setter has run.
 */
package com.application.filemanager.custom;

import com.application.filemanager.custom.mediachooser.MediaItem;

import java.util.List;

public class MediaSelection {

    private static MediaSelection instance;
    private List<MediaItem> selectedAlbums;
    private List<FileItem> selectedItems;
    private List<FileItem> pendingItems;


    private MediaSelection() {
    }

    /**
     * Creates the single instance on the first call.
     */
    public static MediaSelection getInstance() {
        if (instance == null)
            instance = new MediaSelection();
        return instance;
    }

    public void setSelectedItems(List<FileItem> items) {
        selectedItems = items;
    }

    public List<FileItem> getSelectedItems() {
        return selectedItems;
    }

    public void setPendingItems(List<FileItem> items) {
        pendingItems = items;
    }

    public List<FileItem> getPendingItems() {
        return pendingItems;
    }


    public void setSelectedAlbums(List<MediaItem> albums) {
        selectedAlbums = albums;
    }

    public List<MediaItem> getSelectedAlbums() {
        return selectedAlbums;
    }

}
