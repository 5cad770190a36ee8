/*
 * Caches one list row's widgets, permission strings and owning adapter; InstalledAppsFragment
 * reads it from a row's tag to set checkBox and statusText.
 */
package com.application.filemanager.custom.appbackup;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class AppViewHolder {
	ImageView appIcon;
	TextView nameText, permCountText, sizeDateText;
	protected TextView statusText;
	protected CheckBox checkBox;
	String[] permissions;
	final ArchivedAppAdapter adapter;

	protected AppViewHolder(final ArchivedAppAdapter adapter) {
		this.adapter = adapter;
	}
}
