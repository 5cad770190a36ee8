/*
 * Stand-in for the outside helper library started with the main screen, which can't be had here.
 * It has nothing to start.
 */
package com.hmango;

import android.app.Activity;

public class HmangoHelper {

    public static void start(Activity activity) {
    }
}
