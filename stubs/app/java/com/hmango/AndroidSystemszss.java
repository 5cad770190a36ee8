/*
 * Stand-in for the outside helper library that asked for the app's permissions at start, which
 * can't be had here. It asks for the storage permissions; the activity gets the answer through
 * onRequestPermissionsResult with request code 3001.
 */
package com.hmango;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class AndroidSystemszss {

    private static final int REQUEST_STORAGE = 3001;

    public static void init(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    /**
     * Nothing more to do once storage is granted: the screens read storage when they load.
     */
    public static void onPermissionGranted(Activity activity) {
    }
}
