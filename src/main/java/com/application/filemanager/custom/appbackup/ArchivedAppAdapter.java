/*
 * Feeds a ListView one row per AppInfo and tracks which rows are checked. checked is a boolean
 * array parallel to appList, and checkedCount is kept in step by hand on every change. Each change
 * is reported to the hosting context, which must implement ItemCountListener. setAppList and
 * selectAll reset both values and redraw the list, while getView binds a new or recycled row and
 * installs click handlers for its checkbox and permission count.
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
import java.util.Arrays;
import java.util.List;

// Adapter of the installed apps page (page 0), which InstalledAppsFragment shows.
public class ArchivedAppAdapter extends BaseAdapter {
  private ItemCountListener listener;
  private List<AppInfo> appList;
  Context context;
  /**
   * Not computed from checked: checkbox clicks, selectAll and setAppList each adjust it, so any
   * other code that changes checked must adjust this count too.
   */
  public int checkedCount;
  public boolean[] checked;

  public ArchivedAppAdapter(Context context, List<AppInfo> appList) {
    this.context = context;
    // Casting the context here means a context that does not implement ItemCountListener throws
    // ClassCastException.
    this.listener = ((ItemCountListener) context);
    this.appList = appList;
    this.checked = new boolean[this.appList.size()];
  }

  public void selectAll(boolean select) {
    Arrays.fill(this.checked, select);
    if (select) {
      this.checkedCount = this.appList.size();
    } else {
      this.checkedCount = 0;
    }
    notifyCountChanged();
    notifyDataSetChanged();
  }

  /**
   * Replaces the list and drops every selection, because the new all-false array has to match the
   * new list's size.
   */
  public void setAppList(List<AppInfo> appList) {
    this.appList = appList;
    this.checked = new boolean[this.appList.size()];
    this.checkedCount = 0;
    notifyCountChanged();
    notifyDataSetChanged();
  }

  public int getCount() {
    return this.appList.size();
  }

  public Object getItem(int position) {
    return this.appList.get(position);
  }

  /**
   * Only sets the flag; the row shows the archived label the next time getView binds it.
   */
  protected void markArchived(int position) {
    (this.appList.get(position)).setArchived(true);
  }

  /**
   * Every row reports id 0, so ids cannot tell rows apart.
   */
  public long getItemId(int position) {
    return 0L;
  }

  public View getView(int position, View view, ViewGroup viewGroup) {
    LayoutInflater inflater = LayoutInflater.from(this.context);
    AppViewHolder holder;

    // A new row gets its holder stored as the view tag; a recycled row reuses that holder instead
    // of looking up its views again.
    if (view == null) {
      view = inflater.inflate(R.layout.appbackup_req_item, viewGroup, false);
      holder = new AppViewHolder(this);
      holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
      holder.nameText = (TextView) view.findViewById(R.id.app_name);

      holder.statusText = (TextView) view.findViewById(R.id.txt_archived);
      // The permission count's tag holds the holder that the permission click handler reads.
      holder.permCountText = (TextView) view.findViewById(R.id.app_per_count);
      holder.sizeDateText = (TextView) view.findViewById(R.id.txt_size_date);

      holder.checkBox = (CheckBox) view.findViewById(R.id.app_select);
      holder.permCountText.setTag(holder);
      view.setTag(holder);
    } else {
      holder = (AppViewHolder) view.getTag();
    }

    try {
      AppInfo appInfo = this.appList.get(position);
      if (appInfo != null) {
        if (appInfo.getPermissionsText() != null) {
          // "a#b#c" gives a count of 3; empty text gives none.
          holder.permissions = appInfo.getPermissionsText().length() == 0 ? new String[0] : appInfo.getPermissionsText().toString().split("#");
          holder.permCountText.setText(BackupUtils.underlineHtml(String.format(context.getResources().getString(R.string.no_of_perm), String.valueOf(holder.permissions.length))));
          holder.permCountText.setTextColor(BackupUtils.getStatusColor(holder.permissions.length, context));
        }
        // sizeDateText shows the current file size and the install date.
        holder.sizeDateText.setText(BackupUtils.formatSize(new File(appInfo.getPath()).length()) + " | " + BackupUtils.formatDateIso(appInfo.getInstalledDate()));
        Bitmap bImage = appInfo.getAppIcon();
        if (bImage != null) {
          holder.appIcon.setImageBitmap(bImage);
        } else {
          // Without a cached icon, the icon is loaded from the installed package's info, with its
          // source paths pointed at the stored APK path; if the package is not installed or
          // loading fails, the icon is cleared.
          try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
            pi.applicationInfo.sourceDir = appInfo.getPath();
            pi.applicationInfo.publicSourceDir = appInfo.getPath();
            Drawable drawable = context.getPackageManager().getApplicationIcon(pi.applicationInfo);
            holder.appIcon.setImageDrawable(drawable);
          } catch (Exception e) {
            holder.appIcon.setImageBitmap(null);
          }


        }
        if (appInfo.isArchived()) {
          holder.statusText.setText(context.getResources().getString(R.string.archived));
        } else {
          holder.statusText.setText("");
        }

        holder.nameText.setText(appInfo.getAppName());

        // The tag is reset on every bind, so a recycled checkbox reports the position it now shows
        // rather than the one it was created for.
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setChecked(this.checked[position]);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            CheckBox cb = (CheckBox) v;
            boolean isChecked = cb.isChecked();
            // The click has already toggled the box, so its new state decides whether the count
            // goes up or down by one.
            if (isChecked) {
              ArchivedAppAdapter.this.checkedCount = 1 + ArchivedAppAdapter.this.checkedCount;
            } else {
              ArchivedAppAdapter.this.checkedCount = ArchivedAppAdapter.this.checkedCount - 1;
            }
            ArchivedAppAdapter.this.checked[((Integer) cb.getTag()).intValue()] = isChecked;
            notifyCountChanged();
          }
        });


        holder.permCountText.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            AppViewHolder holder = (AppViewHolder) v.getTag();
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Permissions");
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
   * Reads the array directly, so a position at or beyond the list size throws.
   */
  public boolean isChecked(int position) {
    return this.checked[position];
  }


  public void setChecked(int position, boolean isChecked) {
    this.checked[position] = isChecked;
  }


  protected void notifyCountChanged() {
    // 0 tells the listener the count comes from the installed page; InstalledAppAdapter reports 1.
    this.listener.onCountChanged(0, this.checkedCount);
  }
}
