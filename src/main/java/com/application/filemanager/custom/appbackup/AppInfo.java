/*
 * Holds one app's details for listing, backup and restore: name, package, APK path, version, icon,
 * size, install time, permissions, and the installed and archived flags. Some setters derive extra
 * state as they store a value. setSize formats a size text, setAppIcon wraps the bitmap in a
 * drawable, and setPermissions joins the names with '#' into the text that the database and the
 * list rows read.
 */
package com.application.filemanager.custom.appbackup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppInfo {
   public static String TEXT_SUFFIX = ".text";
   private static String KEY_PACKAGE_NAME = "package_name";
   private static String KEY_APP_NAME = "app_name";
   private static String KEY_VERSION_CODE = "version_code";
   private static String KEY_APP_SIZE = "app_size";
   private static String KEY_APP_PERMISSIONS = "app_permissions";
   private static String KEY_APP_INSTALLED = "app_installed";
   private String appName;
   private String packageName;
   private String path;
   private int versionCode;
   private Bitmap appIcon;
   private Drawable appIconDrawable;
   private boolean iconLoaded;
   private long size;
   private String sizeText;
   private String[] permissions;
   private long installedDate;
   private boolean installed;
   private boolean dirty;
   private boolean archived;
   /**
    * Starts as an empty buffer rather than null, so getPermissionsText returns empty text for an
    * app whose permissions were never set.
    */
   private StringBuffer permissionsText = new StringBuffer("");

   /**
    * Only the package name comes from the caller; text fields start empty, numbers start at zero
    * and flags start false.
    */
   public AppInfo(String packageName) {
      this.packageName = packageName;
      this.appName = "";
      this.appIcon = null;
      this.appIconDrawable = null;
      this.iconLoaded = false;
      this.sizeText = "";
      this.size = 0L;
      this.path = "";
      this.dirty = false;
      this.installed = false;
      this.archived = false;
   }

   public Bitmap getAppIcon() {
      return this.appIcon;
   }

   public String getAppName() {
      return this.appName;
   }

   /**
    * sizeText is recomputed on every call, so after setSize it matches size.
    */
   public void setSize(long size) {
      this.size = size;
      this.sizeText = BackupUtils.formatSize(this.size);
   }

   public String getPackageName() {
      return this.packageName;
   }

   public String getPath() {
      return this.path;
   }

   public boolean isInstalled() {
      return this.installed;
   }

   public boolean isArchived() {
      return this.archived;
   }

   public void setInstalled(boolean installed) {
      this.installed = installed;
   }

   public void setArchived(boolean archived) {
      this.archived = archived;
   }

   public void setAppIcon(Bitmap appIcon) {
      this.appIcon = appIcon;
      this.appIconDrawable = new BitmapDrawable(appIcon);
   }

   /**
    * A null array is ignored and the earlier permission text stays in place; getPermissionsText
    * returns the joined text, not the array.
    */
   public void setPermissions(String[] perms) {
      if (null != perms) {
         this.permissions = new String[perms.length];
         permissionsText = BackupUtils.joinWithHash(perms);
      }
   }

   public StringBuffer getPermissionsText() {
      return this.permissionsText;
   }

   public void setAppName(String appName) {
      this.appName = appName;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public void setInstalledDate(long date) {
      this.installedDate = date;
   }

   public long getInstalledDate() {
      return this.installedDate;
   }

   public long getSize(){
      return size;
   }

   public int getVersionCode() {
      return this.versionCode;
   }

   public void setVersionCode(int versionCode) {
      this.versionCode = versionCode;
   }
}
