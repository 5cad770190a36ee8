/*
 * Callbacks a host activity must implement to receive bucket events.
 */
package com.application.filemanager.custom.mediachooser;

public interface ImageBucketListener {
     void onBucketSelected(String bucketName);

     void onImageBucketSelected(int count);
}
