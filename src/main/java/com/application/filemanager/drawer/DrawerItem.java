/*
 * Navigation drawer entry: title, subtitle, click handling, and view type 0 or 1 for
 * DrawerAdapter.
 */
package com.application.filemanager.drawer;

import android.content.Context;

import com.application.filemanager.folders.MainActivity;

public interface DrawerItem {

    CharSequence getTitle(Context context);

    CharSequence getSubTitle(Context context);

    boolean onClicked(MainActivity activity);

    /**
     * @return the type of view
     */
    int getViewType();
}
