/*
 * Receives each pasted file's name and is polled before each item, so a paste can stop early.
 */
package com.application.filemanager.clipboard;

public interface PasteCallback {
    void onPasted(String fileName);
    boolean isSkipped();
}
