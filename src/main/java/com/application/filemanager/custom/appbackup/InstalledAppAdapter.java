/*
 * Feeds a ListView one row per AppInfo, showing the name, icon, size and install date, the
 * permission count and an installed label, and tracks which rows are checked. checked is parallel
 * to appList and checkedCount is kept in step by hand. Every change is reported with page id 1 to
 * the context, which must implement ItemCountListener. setAppList and selectAll reset the
 * selection and redraw, and getView binds recycled rows and wires the checkbox and
 * permission-dialog clicks.
 */
package com.application.filemanager.custom.appbackup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Adapter of the archived apps page (page 1), which ArchivedFragment shows.
public class InstalledAppAdapter extends BaseAdapter {
   /**
    * Public, and ArchivedFragment's row click adjusts it directly as well as this class does, so
    * every path that flips a checked entry must also change this count.
    */
   public int checkedCount;
   public boolean[] checked;
   private ItemCountListener listener;
   private List<AppInfo> appList = new ArrayList<AppInfo>();
   Context context;

   /**
    * Casting the context means a context without ItemCountListener throws ClassCastException here;
    * every row starts unchecked.
    */
   public InstalledAppAdapter(Context context, List<AppInfo> appList, List<Boolean> checkedList) {
     this.context = context;
     this.listener = (ItemCountListener) context;
     this.appList = appList;
     this.checked = (new boolean[this.appList.size()]); // checked arrays initialize
   }

   public void selectAll(boolean isSelect) { // if select all or unselect all
     Arrays.fill(this.checked, isSelect);
     if (isSelect) {
       this.checkedCount = this.appList.size(); // checked count == array size
     } else {
       this.checkedCount = 0;  // if unselect then checked count ==0
     }
     notifyCountChanged();
     notifyDataSetChanged();
   }

   public void setAppList(List<AppInfo> appList) {
     this.appList = appList;
     this.checked = (new boolean[this.appList.size()]); // checked arrays initialize
     this.checkedCount = 0;
     notifyCountChanged();
     notifyDataSetChanged();
   }

   public Object getItem(int position) {
     return this.appList.get(position);
   }

   public int getCount() {
     return this.appList.size();
   }

   /**
    * Every row reports id 0.
    */
   public long getItemId(int position) {
     return 0L;
   }

   /**
    * Changes only the AppInfo's flag; ArchivedFragment sets the row's label itself, and getView
    * shows it on the next bind.
    */
   protected void markInstalled(int position) {
     (this.appList.get(position)).setInstalled(true);
   }

   /**
    * A recycled row reuses the holder from its tag; the permission count view's tag holds the same
    * holder, so its dialog reads the permissions of the row it is bound to.
    */
   public View getView(int position, View view, ViewGroup viewGroup) {
     InstalledViewHolder holder;

     LayoutInflater inflater = LayoutInflater.from(this.context);

     if (view == null) {
       view = inflater.inflate(R.layout.appbackup_req_item, viewGroup, false);
       holder = new InstalledViewHolder(this);
       holder.icon = (ImageView) view.findViewById(R.id.app_icon);
       holder.nameView = (TextView) view.findViewById(R.id.app_name);
       holder.statusView = (TextView) view.findViewById(R.id.txt_archived);
       holder.permCountView = (TextView) view.findViewById(R.id.app_per_count);
       holder.sizeDateView = (TextView) view.findViewById(R.id.txt_size_date);
       holder.checkBox = (CheckBox) view.findViewById(R.id.app_select);
       holder.permCountView.setTag(holder);
       view.setTag(holder);
     } else {
       holder = (InstalledViewHolder) view.getTag();
     }

     try {
       AppInfo mainAppInfo = appList.get(position);
       if (mainAppInfo != null) {
         if (mainAppInfo.getPermissionsText() != null) {
           // "a#b#c" gives a count of 3; empty text gives none.
           holder.permissions = mainAppInfo.getPermissionsText().length() == 0 ? new String[0] : mainAppInfo.getPermissionsText().toString().split("#");
           holder.permCountView.setText(BackupUtils.underlineHtml(String.format(context.getResources().getString(R.string.no_of_perm), String.valueOf(holder.permissions.length))));
           holder.permCountView.setTextColor(BackupUtils.getStatusColor(holder.permissions.length, context));
         }
         // The size shown is the APK file's current length, which is 0 if the file is gone, not
         // the size stored in AppInfo.
         holder.sizeDateView.setText(BackupUtils.formatSize(new File(mainAppInfo.getPath()).length()) + " | " + BackupUtils.formatDateIso(mainAppInfo.getInstalledDate()));
         Bitmap bImage = mainAppInfo.getAppIcon();
         if (bImage != null) {
           holder.icon.setImageBitmap(bImage);
         } else {
           // Falls back to the installed package's icon, read with its source paths set to the
           // stored APK path; an uninstalled package or any failure leaves the icon empty.
           try {
             PackageInfo pi = context.getPackageManager().getPackageInfo(mainAppInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
             pi.applicationInfo.sourceDir = mainAppInfo.getPath();
             pi.applicationInfo.publicSourceDir = mainAppInfo.getPath();
             Drawable drawable = context.getPackageManager().getApplicationIcon(pi.applicationInfo);
             holder.icon.setImageDrawable(drawable);
           } catch (Exception e) {
             holder.icon.setImageBitmap(null);
           }
         }

         if (mainAppInfo.isInstalled()) {
           holder.statusView.setText(context.getResources().getString(R.string.installed));
         } else {
           holder.statusView.setText("");
         }

         holder.nameView.setText(mainAppInfo.getAppName());

         // Resetting the tag on each bind keeps a recycled checkbox pointing at the position it
         // now shows.
         holder.checkBox.setTag(Integer.valueOf(position));
         holder.checkBox.setChecked(this.checked[position]);
         holder.checkBox.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
             CheckBox cb = (CheckBox) v;
             boolean isChecked = cb.isChecked();
             // The click has already changed the box, so its new state decides whether the count
             // goes up or down by one.
             if (isChecked) {
               InstalledAppAdapter.this.checkedCount = 1 + InstalledAppAdapter.this.checkedCount;
             } else {
               InstalledAppAdapter.this.checkedCount = InstalledAppAdapter.this.checkedCount - 1;
             }
             InstalledAppAdapter.this.checked[((Integer) cb.getTag()).intValue()] = isChecked;
             notifyCountChanged();
           }
         });

         holder.permCountView.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
             InstalledViewHolder holder = (InstalledViewHolder) v.getTag();
             AlertDialog.Builder alert = new AlertDialog.Builder(context);

             alert.setTitle(context.getResources().getString(R.string.perms));
             alert.setMessage(BackupUtils.joinNumbered(holder.permissions));
             alert.show();
           }
         });
       }
     } catch (Exception e) {
       // the row is returned as far as it was filled
     }
     return view;
   }

   /**
    * Reads the array directly; a position outside the list throws ArrayIndexOutOfBoundsException.
    */
   public boolean isChecked(int position) {
     return this.checked[position];
   }

   public void setChecked(int position, boolean isChecked) {
     this.checked[position] = isChecked;
   }

   protected void notifyCountChanged() {
     // 1 tells the listener the count comes from the archived page; ArchivedAppAdapter reports
     // 0.
     this.listener.onCountChanged(1, this.checkedCount);
   }
 }
