/*
 * Value holder for one media bucket. Identity is the numeric id alone, so equals and hashCode
 * agree, and two items with the same id but different names or paths count as duplicates in sets.
 */
package com.application.filemanager.custom.mediachooser;

public class BucketItem {
    public int id;
    public String name;
    public String path = null;
    public long dateAdded;
    public int itemCount;
    public boolean selected = false;

    public BucketItem(int id, String name, String path, boolean selected) {
        this.id = id;
        this.name = emptyIfNull(name);
        this.path = path;
        this.selected = selected;
    }

    public int hashCode() {
        return id;
    }

    public boolean equals(Object o) {
        return (o instanceof BucketItem) && (id == ((BucketItem) o).id);
    }

    public static String emptyIfNull(String str) {
        return (str == null) ? "" : str;
    }
}
