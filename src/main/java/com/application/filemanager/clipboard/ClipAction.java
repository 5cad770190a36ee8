/*
 * Paste mode for each clipboard entry; pasting a file marked None throws.
 */
package com.application.filemanager.clipboard;

public enum ClipAction {
    None,
    Copy,
    Cut
}
