/*
 * Plain holder for one row of the category lists: callers fill it through the setters, and
 * FileListAdapter reads the type, path, size, album art and app info to draw the row. The selected
 * flag drives the check overlay. The id, the dates, the display name, the duration and the album
 * id have setters but no getters here, so nothing outside the class reads them through this API.
 */
package com.application.filemanager.custom;

import android.content.pm.ApplicationInfo;

/**
 * One file row of the category lists. The type code is 1 image, 2 video, 3 audio, 4 apk, 5 pdf,
 * 6 txt, 7 csv, 8 xml, 9 zip, 10 rar, 11 doc, 12 ppt, 13 xls or 15 folder. Dates are in
 * milliseconds.
 */
public class FileItem {

    private int type;
    private long id;
    private String name;
    private String path;
    private String mimeType;
    private long size;
    private long dateAdded;
    private long dateModified;
    private String displayName;
    private long duration;
    private String artist;
    private String albumId;
    private String albumArt;
    /**
     * FileListAdapter draws the app icon from this on type 4 rows, or a transparent image when it
     * is null.
     */
    private ApplicationInfo applicationInfo;
    private boolean selected;

    public FileItem() {
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * getMediaType and getFileType read the same field, so one setType call sets both.
     */
    public int getMediaType() {
        return type;
    }

    public int getFileType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    /**
     * The album art path that audio rows load their thumbnail from.
     */
    public String getThumbnailSource() {
        // Returns the same field as getAlbumArt, so setAlbumArt changes both.
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * False until setSelected is called; a recycled row shows or hides its check from this value
     * on every bind.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
