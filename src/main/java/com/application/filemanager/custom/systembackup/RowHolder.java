package com.application.filemanager.custom.systembackup;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one backup list row and its position, tied to the owning adapter.
 */
public class RowHolder {
	public int position;

	final BackupListAdapter adapter;
	TextView titleView;
	TextView dateView;
	ImageView iconView;
	TextView sizeView;
	public ImageButton actionButton;

	public RowHolder(BackupListAdapter adapter) {
		this.adapter = adapter;
	}
}
