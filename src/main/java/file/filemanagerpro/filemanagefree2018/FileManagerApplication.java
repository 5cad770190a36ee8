/*
 * Holds app-wide state: the screen's pixel height and width, read once at startup into static
 * fields, plus three helpers (settings, favourites manager, cache). Each helper is built from the
 * application context on its first request and the same instance is returned after that, so every
 * caller sees one shared object.
 */
package file.filemanagerpro.filemanagefree2018;

import android.app.Application;

import com.application.filemanager.ExplorerSettings;
import com.application.filemanager.favourites.FavouritesManager;
import com.application.fileops.AppCache;

public class FileManagerApplication extends Application {


    /**
     * Set in onCreate from the display metrics; it reads 0 before that runs.
     */
    public static int height;
    public static int width;
    ExplorerSettings explorerSettings = null;
    FavouritesManager favouritesManager = null;
    AppCache appCache = null;

    @Override
    public void onCreate() {
        super.onCreate();

        height = getResources().getDisplayMetrics().heightPixels;
        width = getResources().getDisplayMetrics().widthPixels;

    }


    /**
     * Loaded lazily on first request, then cached in the field for later calls.
     */
    public ExplorerSettings getExplorerSettings() {

        if (explorerSettings == null) {

            explorerSettings = ExplorerSettings.load(getApplicationContext());
        }

        return explorerSettings;

    }


    /**
     * Created on first request and then shared, so listeners added by one caller hear changes made
     * through any other.
     */
    public FavouritesManager getFavouritesManager() {

        if (favouritesManager == null) {

            favouritesManager = new FavouritesManager(getApplicationContext());
        }

        return favouritesManager;


    }

    public AppCache getAppCache() {

        if (appCache == null) {
            appCache = new AppCache(getApplicationContext());
        }

        return appCache;
    }


}
