/*
 * Holds the views of one InstalledAppAdapter row plus its split permission names; the row keeps it
 * as its tag, so recycled rows skip findViewById.
 */
package com.application.filemanager.custom.appbackup;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class InstalledViewHolder { // views of one row of the archived apps page
  final InstalledAppAdapter adapter;
  ImageView icon;
  TextView nameView;
  String[] permissions;
  TextView permCountView;
  TextView sizeDateView;
  CheckBox checkBox;
  protected TextView statusView;
  protected InstalledViewHolder(InstalledAppAdapter adapter) {
    this.adapter = adapter;
  }
}
