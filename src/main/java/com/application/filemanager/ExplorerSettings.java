/*
 * Holds the file browser's saved preferences: start folder, sort mode, card layout and a
 * selected-view flag. load builds an instance and fills it from the private
 * "FileExplorerPreferences" store through readFrom. save writes the same four keys back through
 * writeTo, so both methods must use the same key names and file name. getComparator turns the
 * stored sort mode into one of three file comparators, and getStartFolder falls back to the root
 * folder when the saved one no longer exists.
 */
package com.application.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.application.fileops.ExtensionComparator;
import com.application.fileops.FileNameComparator;
import com.application.fileops.FileSizeComparator;

import java.io.File;
import java.util.Comparator;

public class ExplorerSettings
{
    /**
     * Must stay non-null, because writeTo and getStartFolder dereference it without a check;
     * setStartFolder must not receive null.
     */
    File startFolder;
    /**
     * getComparator reads this value: 1 selects extension order, 2 size order, and any other value
     * name order.
     */
    int sortMode;
    int cardLayout;
    boolean selectedView = true;

    /**
     * Private, so instances come only from load, which fills every field.
     */
    private ExplorerSettings()
    {
    }

    private void readFrom(SharedPreferences provider)
    {
        String startFoldPathStr = provider.getString("start_folder", null);
        if (startFoldPathStr == null)
        {
            // With no saved folder, external storage is used only if it can be listed; a null
            // listing, such as from unmounted or unreadable storage, falls back to "/".
            if (Environment.getExternalStorageDirectory().list() != null)
                startFolder = Environment.getExternalStorageDirectory();
            else
                startFolder = new File("/");
        } else
        {
            startFolder = new File(startFoldPathStr);
        }
        // The default of 2 means a fresh install sorts by size.
        sortMode = provider.getInt("sort_by", 2);
        cardLayout = provider.getInt("card_layout", 0);
        selectedView = provider.getBoolean("selected_view", true);
    }

    private void writeTo(SharedPreferences provider)
    {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // save returns without waiting.
        provider
                .edit()

                .putString("start_folder", startFolder.getAbsolutePath())
                .putInt("sort_by", sortMode)
                .putInt("card_layout", cardLayout)
                .putBoolean("selected_view", selectedView)
                .apply();
    }

    public void save(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "FileExplorerPreferences", Context.MODE_PRIVATE
        );
        writeTo(sharedPreferences);
    }

    public ExplorerSettings setStartFolder(File startFolder)
    {
        this.startFolder = startFolder;
        return this;
    }

    public int getCardLayout()
    {
        return cardLayout;
    }

    public void setSelectedView(boolean selView)
    {
        selectedView = selView;
    }

    public boolean isSelectedView()
    {
        return selectedView;
    }

    public File getStartFolder()
    {
        // Overwrites the field itself, so a later save stores "/" instead of the missing path.
        if (!startFolder.exists())
        {
            startFolder = new File("/");
        }
        return startFolder;
    }

    public Comparator<File> getComparator()
    {
        Comparator<File> rv;
        // Example: sortMode 1 gives ExtensionComparator, and an unknown value such as 7 reaches
        // default and sorts by name.
        switch (sortMode)
        {
            case 1:
                rv = new ExtensionComparator();
                break;
            case 2:
                rv = new FileSizeComparator();
                break;
            default:
                rv = new FileNameComparator();
                break;
        }
        return rv;
    }

    public static ExplorerSettings load(Context context)
    {
        ExplorerSettings explorerSettings = new ExplorerSettings();

        SharedPreferences provider = context.getSharedPreferences(
                "FileExplorerPreferences", Context.MODE_PRIVATE
        );

        explorerSettings.readFrom(provider);

        return explorerSettings;
    }

}
