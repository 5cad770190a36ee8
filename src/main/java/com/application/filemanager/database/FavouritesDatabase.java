/*
 * Opens file_manager.db at version 1 for FavouriteFolder records and fills it with default
 * favourites in onCreate. With external storage present, the defaults are a folder path from
 * FileUtils and the public Downloads folder, each only if it is an existing directory; without it,
 * the root folder is the only default.
 */
package com.application.filemanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.a.a.i;
import com.application.fileops.FileUtils;
import com.application.filemanager.favourites.FavouriteFolder;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavouritesDatabase extends i {
    private final Context context;

    public FavouritesDatabase(Context context) {
        super(context, "file_manager.db", null, 1, new Class[]{FavouriteFolder.class});
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The superclass step runs before any default is added.
        super.onCreate(database);
        // default favourite folders
        List<FavouriteFolder> actualData = new ArrayList<FavouriteFolder>();


        FavouriteFolder folder;


        if (Environment.getExternalStorageDirectory().isDirectory()) {
            String path = FileUtils.getWhatsAppPath();
            if(new File(path).exists()&&new File(path).isDirectory()) {
                folder = new FavouriteFolder(path, "WhatsApp");
                actualData.add(folder);
            }
            if(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).isDirectory()) {
                folder = new FavouriteFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.downloads));
                actualData.add(folder);
            }

        } else {

            folder = new FavouriteFolder(new File("/"), getString(R.string.root));
            actualData.add(folder);
        }


        // A default goes to b only when its exists() reports true.
        for (FavouriteFolder fav : actualData) {
            if (fav.exists()) {
                b(database, fav);
            }
        }
    }

    /**
     * Resolves the folder labels through the context given to the constructor.
     */
    protected String getString(int id) {
        return context.getString(id);
    }
}
