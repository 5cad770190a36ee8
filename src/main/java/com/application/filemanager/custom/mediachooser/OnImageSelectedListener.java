/*
 * Single-method callback that receives an int.
 */
package com.application.filemanager.custom.mediachooser;

public interface OnImageSelectedListener {
    void onImageSelected(int i);
}
