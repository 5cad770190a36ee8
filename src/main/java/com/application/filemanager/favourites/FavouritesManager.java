/*
 * Loads the favourite folders from the database when the manager is built, then serves that list
 * and keeps a set of change listeners. loadFolders runs only from the constructor. It clears the
 * list, skips rows whose path is not a directory on disk, applies any stored order, and sorts the
 * result.
 */
package com.application.filemanager.favourites;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.application.filemanager.database.FavouritesDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The favourite folders shown in the drawer. They are read once from file_manager.db, whose
 * creation seeds the defaults; folders that no longer exist are left out, and the rest are kept
 * in their order.
 */
public class FavouritesManager {

    public interface FavouritesListener {
        void onFavouritesChanged(FavouritesManager fm);
    }

    /**
     * This is the same list that getFolders returns, so any change a caller makes to it changes
     * this manager's state.
     */
    private final List<FavouriteFolder> folders = new ArrayList<FavouriteFolder>();
    /**
     * A set, so adding the same listener twice keeps only one entry.
     */
    private final Set<FavouritesListener> listeners = new HashSet<FavouritesListener>();

    public FavouritesManager(Context context) {
        loadFolders(new FavouritesDatabase(context));
    }

    /**
     * The table is named after the entity class, with the columns path, label and item_order.
     */
    private void loadFolders(FavouritesDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(FavouriteFolder.class.getSimpleName(),
                new String[]{"path", "label", "item_order"}, null, null, null, null, null);
        folders.clear();
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // A null path, or one that is missing or is now a plain file, drops the row. The
            // database still holds it.
            if (path == null || !new File(path).isDirectory()) {
                continue;
            }
            FavouriteFolder folder = new FavouriteFolder(path, cursor.getString(1));
            // A null item_order leaves the folder with whatever order its constructor gave it.
            if (!cursor.isNull(2)) {
                folder.setOrder(cursor.getInt(2));
            }
            folders.add(folder);
        }
        cursor.close();
        // The helper is closed right after the single read, so the manager keeps no database open.
        database.close();
        // The sort uses FavouriteFolder's own compareTo. Rows come from the query in no defined
        // order, so this sort alone decides the final order.
        Collections.sort(folders);
    }

    public List<FavouriteFolder> getFolders() {
        return folders;
    }

    public void addFavouritesListener(FavouritesListener listener) {
        listeners.add(listener);
    }

    public void removeFavouritesListener(FavouritesListener listener) {
        listeners.remove(listener);
    }
}
