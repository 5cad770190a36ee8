/*
 * Caches app details in a SQLite table so apps can be listed later without rescanning them.
 * saveAppInfo builds an AppInfo from a PackageInfo with createAppInfo and stores it with
 * insertApp. queryByInstalled and queryByPackageName turn rows back into AppInfo objects through
 * readAppInfo, and updateInstallStatus rewrites the installed flag. Callers share the one instance
 * that getInstance hands out, and its stored context supplies the PackageManager. Rows are only
 * ever added, so one package can have several rows.
 */
package com.application.filemanager.custom.appbackup;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheDBHelper extends SQLiteOpenHelper {
   private static AppCacheDBHelper instance = null;
   private Context context;

   private AppCacheDBHelper(Context context) {
     super(context, "app_info_cache.db", null, 1);
     this.context = context;
   }

   /**
    * Later calls return the existing instance and ignore their context argument, so the context
    * from the first call is the one kept.
    */
   public static AppCacheDBHelper getInstance(Context context) {
     if (instance == null)
       instance = new AppCacheDBHelper(context);
     return instance;
   }


   @Override
   public void onCreate(SQLiteDatabase db) {
     // package_name has no unique constraint, so inserting the same package again adds a second
     // row instead of replacing the first; installed holds 1 or 0.
     String sql = "CREATE TABLE app_info_cache (" +
       "id INTEGER PRIMARY KEY AUTOINCREMENT," +
       "package_name TEXT," +
       "app_name TEXT," +
       "app_icon BLOB," +
       "app_version INTEGER," +
       "path TEXT," +
       "size BIGINT," +
       "installed_date BIGINT," +
       "app_permission TEXT," +
       "installed INTEGER)";
     db.execSQL(sql);
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
     // Any version change discards every cached row and rebuilds an empty table.
     db.execSQL("DROP TABLE IF EXISTS app_info_cache");
     onCreate(db);
   }

   public void saveAppInfo(PackageInfo pkgInfo) {
     PackageManager manager = context.getPackageManager();
     AppInfo info = createAppInfo(pkgInfo, manager);
     insertApp(info);
   }

   public List<AppInfo> queryByInstalled(boolean installed) {
     SQLiteDatabase db = getReadableDatabase();
     // The column order here is the order readAppInfo reads by index, so the two must change
     // together.
     String[] projection = {
       "package_name",
       "app_name",
       "app_icon",
       "app_version",
       "path",
       "size",
       "installed_date",
       "app_permission",
       "installed"
     };
     StringBuilder sb = new StringBuilder("installed=?");
     // true selects rows whose installed value is 1 and false selects 0; rows holding any other
     // value are never returned.
     String[] args = {"0"};
     if (installed) {
       args[0] = "1";
     }
     Cursor cursor = db.query("app_info_cache", projection, sb.toString(), args, null, null, null);
     ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
     if (cursor.getCount() > 0) {
       if (cursor.moveToFirst()) {
         do {
           apps.add(readAppInfo(cursor));
         } while (cursor.moveToNext());
       }
     }
     cursor.close();
     return apps;
   }

   public AppInfo queryByPackageName(String packageName) {
     SQLiteDatabase db = getReadableDatabase();
     String[] projection = {
       "package_name",
       "app_name",
       "app_icon",
       "app_version",
       "path",
       "size",
       "installed_date",
       "app_permission",
       "installed"
     };
     StringBuilder sb = new StringBuilder("package_name=?");
     String[] args = {packageName};
     Cursor cursor = db.query("app_info_cache", projection, sb.toString(), args, null, null, null);
     AppInfo info = null;
     if (cursor.getCount() > 0) {
       // When the package has several rows, the last row the cursor returns is used; no match
       // returns null.
       if (cursor.moveToPosition(cursor.getCount() - 1)) {
         info = readAppInfo(cursor);
       }
     }
     cursor.close();
     return info;
   }

   /**
    * Sets installed on every row with the app's package name. Returns true whenever the update
    * runs, even if it changed zero rows, and false only for a null app or an exception.
    */
   public boolean updateInstallStatus(AppInfo appInfo, boolean installed) {
     boolean success = false;
     if (appInfo != null) {
       try {
         String installStatus;
         if (installed) {
           installStatus = "1";
         } else {
           installStatus = "0";
         }
         SQLiteDatabase db = getWritableDatabase();
         ContentValues val = new ContentValues();
         val.put("installed", Integer.valueOf(installStatus));
         int updatedRows = db.update("app_info_cache", val, "package_name=?", new String[]{appInfo.getPackageName()});
         System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() " + updatedRows);
         success = true;
       } catch (Exception e) {
         System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e " + e);
       }
     }
     return success;
   }

   /**
    * Reads by position in the projection order: 0 package, 1 name, 2 icon PNG bytes, 3 version, 4
    * path, 5 size, 6 install time, 7 permissions, 8 installed flag.
    */
   private AppInfo readAppInfo(Cursor cursor) {
     AppInfo info = new AppInfo(cursor.getString(0));
     info.setAppName(cursor.getString(1));
     info.setAppIcon(BitmapFactory.decodeByteArray(cursor.getBlob(2), 0, cursor.getBlob(2).length));
     info.setVersionCode(cursor.getInt(3));
     info.setPath(cursor.getString(4));
     info.setSize(cursor.getLong(5));
     info.setInstalledDate(cursor.getLong(6));
     // Permissions are stored joined by '#', so "a#b" becomes the array {"a", "b"}.
     info.setPermissions(cursor.getString(7).split("#"));
     info.setInstalled(cursor.getInt(8) == 1);
     return info;
   }

   @SuppressLint("NewApi")
   public AppInfo createAppInfo(PackageInfo pi, PackageManager pm) {
     AppInfo info = new AppInfo(pi.packageName);
     info.setInstalledDate(pi.firstInstallTime);
     info.setVersionCode(pi.versionCode);
     // A null requestedPermissions leaves the permission text empty, since setPermissions ignores
     // null.
     info.setPermissions(pi.requestedPermissions);
     info.setPath(pi.applicationInfo.publicSourceDir);
     info.setAppName(pm.getApplicationLabel(pi.applicationInfo).toString());
     pi.applicationInfo.sourceDir = info.getPath();
     pi.applicationInfo.publicSourceDir = info.getPath();
     File file = new File(pi.applicationInfo.publicSourceDir);
     info.setSize(file.length());
     info.setAppIcon(BackupUtils.drawableToBitmap(pm.getApplicationIcon(pi.applicationInfo)));
     info.setInstalled(BackupUtils.isPackageInstalled(context, pi.packageName));
     return info;
   }

   /**
    * Returns false for a null app or a thrown exception; otherwise it returns true once insert has
    * been called, whatever row id insert returns.
    */
   public boolean insertApp(AppInfo app) {
     boolean success = false;
     if (app != null) {
       try {
         SQLiteDatabase db = getWritableDatabase();
         ContentValues values = new ContentValues();
         values.put("package_name", app.getPackageName());
         values.put("app_name", app.getAppName());
         values.put("app_icon", BackupUtils.bitmapToPng(app.getAppIcon()));
         values.put("app_version", app.getVersionCode());
         values.put("path", app.getPath());
         values.put("size", app.getSize());
         values.put("installed_date", app.getInstalledDate());
         values.put("app_permission", app.getPermissionsText().toString());
         System.out.println("<<<checking insert " + app.getPermissionsText().toString());
         // Stored as 1 or 0 to match the installed=? arguments that queryByInstalled passes.
         if(app.isInstalled())
            values.put("installed", Integer.valueOf("1"));
         else
            values.put("installed", Integer.valueOf("0"));
         db.insert("app_info_cache", null, values);
         success = true;
       } catch (Exception e) {
         System.out.println("<<<checking AppCacheDBHelper.insertApp() e " + e);
       }
     }
     return success;
   }

}
