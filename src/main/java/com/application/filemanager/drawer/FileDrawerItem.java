/*
 * Drawer entry backed by a file, drawn as view type 0, with its subtitle and icon taken from
 * FileUtils for that file.
 */
package com.application.filemanager.drawer;

import android.content.Context;
import android.widget.ImageView;

import com.application.fileops.FileUtils;
import com.application.filemanager.folders.MainActivity;

import java.io.File;

public abstract class FileDrawerItem implements DrawerItem {


    @Override
    public boolean onClicked(MainActivity activity) {
        // Opens the folder only when it isn't already the current directory; the click counts as
        // handled either way.
        if (getFile().equals(activity.getCurrentDirectory()) == false) {
            activity.openFolder(getFile().getAbsolutePath());
        }
        return true;
    }

    public abstract File getFile();

    @Override
    public CharSequence getSubTitle(Context context) {
        return FileUtils.getFileDetails(getFile());
    }

    @Override
    public int getViewType() {
        return 0;
    }

    public void setImageToView(ImageView imgFileIcon)
    {
        imgFileIcon.setImageResource(FileUtils.getFileIcon(getFile()));
    }
}
