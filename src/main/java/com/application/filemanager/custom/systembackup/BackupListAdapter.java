package com.application.filemanager.custom.systembackup;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.filemanager.custom.appbackup.BackupUtils;
import com.application.filemanager.custom.systembackup.importers.ImportHandler;
import com.application.filemanager.folders.MainActivity;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Lists the backup XML files in MainActivity.backupDirectory whose name id matches this category,
 * oldest first. The context must implement ProgressCallback, or the cast in the constructor throws
 * ClassCastException.
 */
public class BackupListAdapter extends BaseAdapter {

	/** The settings. */
	private BackupPreferences settings;
	/** The files of this category. */
	public Vector<File> backupFiles;
	/** The name id. */
	private int nameId;
	/** The context. */
	private Context context;
	/** The position of checked rows. */
	public boolean[] checkedStates;
	/** The icon res. */
	private int iconRes;
	/** The callback receiving the backup count. */
	private ProgressCallback callback;
	/** whether in selection mode. */
	public boolean selectionMode = false;

	/** The title. */
	private String title;

	/**
	 * Instantiates a new backup list adapter.
	 *
	 * @param context
	 *            the context
	 * @param nameId
	 *            the name id
	 * @param id
	 *            the id
	 */

	public BackupListAdapter(Context context, int nameId, int id) {
		this.nameId = nameId;
		this.callback = (ProgressCallback) context;
		this.context = context;
		this.title = context.getResources().getString(
				BackupUtils.getBackupTitleRes(id));
		this.settings = BackupPreferences.getInstance(context);
		this.iconRes = BackupUtils.getBackupIconRes(id);
		this.loadBackups(false);
	}

	/**
	 * Parses the timestamp.
	 *
	 * @param backupFile
	 *            the backup file
	 * @return the long
	 */
	static long parseTimestamp(File backupFile) {
		// The timestamp is the text between the last '_' and ".xml". For "x_1500000000000.xml"
		// that gives 1500000000000. Any parse failure returns 0, which sorts first.
		long stamp = 0;
		try {
			String time = backupFile.toString();
			time = time.substring(time.lastIndexOf('_') + 1,
					time.indexOf(".xml"));
			stamp = Long.parseLong(time);
		} catch (Exception e) {
		}
		return stamp;
	}

	/**
	 * Reset list.
	 */
	public void reset() {
		this.loadBackups(true);
	}

	public void setAllChecked(boolean checked) {
		Arrays.fill(this.checkedStates, checked);
		this.notifyDataSetChanged();
	}

	/**
	 * Loads existing backup files in target folder.
	 *
	 * @param reset
	 *            the reset
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadBackups(boolean reset) {
		// On reload the same Vector is cleared and reused rather than replaced.
		if (this.backupFiles == null)
			this.backupFiles = new Vector<File>();
		else
			this.backupFiles.clear();
		File[] files = MainActivity.backupDirectory
				.listFiles(new ExportFileFilter());
		if (files != null && files.length > 0) {
			Arrays.sort(files, new Comparator() {
				public int compare(Object o1, Object o2) {
					return compareTimestamps((File) (o1), (File) (o2));
				}

				public int compareTimestamps(File f1, File f2) {
					return Long.compare(BackupListAdapter.parseTimestamp(f1), BackupListAdapter
							.parseTimestamp(f2));
				}
			});
			for (File backup : files) {
				addBackup(backup, false);
			}
		 
			// Reports the count after the name-id filter, not the number of files in the folder.
			this.callback.onProgress(this.backupFiles.size());
		} else
			this.callback.onProgress(0);
		if (reset)
			this.notifyDataSetChanged();
		// Reallocated on every load to match the list size, with every entry false.
		this.checkedStates = new boolean[this.backupFiles.size()];
	}

	/**
	 * Adds a backup file to list.
	 *
	 * @param backup
	 *            the backup
	 * @param sort
	 *            the sort
	 */
	@SuppressWarnings("unchecked")
	public void addBackup(File backup, boolean sort) {
		// Only files whose parsed name id equals this adapter's nameId are kept.
		if (this.nameId == ImportHandler.nameResourceFor(backup.toString())) {
			this.backupFiles.add(backup);
		}

		if (sort) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Removes a backup file from list.
	 *
	 * @param backup
	 *            the backup
	 * @param sort
	 *            the sort
	 */
	@SuppressWarnings("unchecked")
	public void removeFile(File backup, boolean sort) {
		if (backup != null) {
			this.backupFiles.remove(backup);
		
			if (sort) {
				
				this.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Gets the count.
	 *
	 * @return the count
	 */
	@Override
	public int getCount() {
		return this.backupFiles.size();
	}

	/**
	 * Gets the file at.
	 *
	 * @param position
	 *            the position
	 * @return the file at
	 */
	public File getFileAt(int position) {
		return this.backupFiles.get(position);
	}

	/**
	 * Gets the item at.
	 *
	 * @param position
	 *            the position
	 * @return the item
	 */
	@Override
	public Object getItem(int position) {
		return this.getFileAt(position);
	}

	/**
	 * Gets the item id.
	 *
	 * @param position
	 *            the position
	 * @return the item id
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Gets the view.
	 *
	 * @param position
	 *            the position
	 * @param convertView
	 *            the convert view
	 * @param parent
	 *            the parent
	 * @return the view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		// Stays -1 when the header has no count or reading fails. It is stored in holder.entryCount.
		int total = -1;
		if (convertView == null) {
			holder = new RowHolder(this);
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.appbackup_row, parent, false);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.txt_total);
			holder.dateView = (TextView) convertView.findViewById(R.id.txt_time);
			holder.pathView = (TextView) convertView.findViewById(R.id.txt_path);
			holder.selectionImage = (ImageButton) convertView
					.findViewById(R.id.selectionimage);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.backup_image);
			convertView.setTag(holder);
		} else
			holder = (RowHolder) convertView.getTag();
		File backupFile = this.getFileAt(position);
		long time = backupFile.lastModified();
		String name = backupFile.toString();
		// Reset first, so a recycled row whose header gives no count shows none of the last file's text
		holder.pathView.setText(name);
		holder.titleView.setText(title);
		try {
			InputStreamReader in = new InputStreamReader(new FileInputStream(
					backupFile));
			// Only the first 100 characters are read, so count and date must lie in that header.
			// indexOf must be above 0, so a match at offset 0 is ignored.
			char[] buff = new char[100];
			in.read(buff);
			in.close();
			String header = new String(buff);
	 
			int countIndex = header.indexOf("count=\"");
			if (countIndex > 0) {
				// the closing quote is searched from one past the value start
				total = Integer.parseInt(header.substring(
						countIndex + "count=\"".length(),
						header.indexOf('"', countIndex + "count=\"".length() + 1)));
				String text =  "";

		 
				text = title+ " (<font color='#0380D3'>" + total
						+ "</font>) ";

				holder.titleView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
			}
			// A date attribute is preferred, then the digits in the file name. If both fail,
			// lastModified is kept.
			int dateIndex = header.indexOf("date=\"");
			if (dateIndex > 0)
				time = Long.parseLong(header.substring(
						dateIndex + "date=\"".length(),
						header.indexOf('"', dateIndex + "date=\"".length() + 1)));
			else
				time = Long.parseLong(name.substring(
						name.lastIndexOf('_') + 1, name.lastIndexOf(".xml")));
		} catch (Exception x) {

		}
		holder.entryCount = total;
		holder.iconView.setImageResource(iconRes);
		// Set on every call because recycled rows would otherwise keep the previous row's check
		// icon.
		if (this.checkedStates[position])
			holder.selectionImage.setVisibility(View.VISIBLE);
		else
			holder.selectionImage.setVisibility(View.GONE);
		holder.dateView.setText(BackupUtils.formatDateEu(time));
		return convertView;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	/**
	 * Removes every file first, then notifies the list once.
	 */
	public void removeFiles(List<File> list) {
		for (File file: list) {
			removeFile(file, false);
		}
		this.notifyDataSetChanged();
	}
}
