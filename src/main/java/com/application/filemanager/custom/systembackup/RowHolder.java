package com.application.filemanager.custom.systembackup;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one backup list row and its entry count, tied to the owning adapter.
 */
public class RowHolder {
	public int entryCount;

	final BackupListAdapter adapter;
	TextView titleView;
	TextView dateView;
	ImageView iconView;
	TextView pathView;
	public ImageButton selectionImage;

	public RowHolder(BackupListAdapter adapter) {
		this.adapter = adapter;
	}
}
