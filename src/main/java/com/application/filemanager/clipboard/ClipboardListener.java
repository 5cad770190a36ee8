/*
 * Receives the clipboard after every setClipboard or clear call.
 */
package com.application.filemanager.clipboard;

public interface ClipboardListener {
    public void onClipboardChanged(FileClipboard clipboard);
}
