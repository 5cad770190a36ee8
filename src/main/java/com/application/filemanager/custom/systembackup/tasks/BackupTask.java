/*
 * Runs the export chosen by id through Exporter.create on a background thread, then records the
 * result. doInBackground waits an id-specific delay, publishes code 0 so the dialog names the
 * exporter, and returns the export count, or -1 if export throws. On a positive count,
 * onPostExecute toasts the filenames and may delete the previously recorded backup. It then saves
 * the new names and time, resets the adapter and notifies the listener. Without a dialog no toasts
 * appear and the listener is never called.
 */
package com.application.filemanager.custom.systembackup.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.application.filemanager.custom.systembackup.BackupListAdapter;
import com.application.filemanager.custom.systembackup.BackupPreferences;
import com.application.filemanager.custom.systembackup.ProgressTask;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;

public class BackupTask extends ProgressTask<Void, Integer> {
	private Context context;
	private Exporter exporter;
	private int id;

	private Exception exception;
	private BackupPreferences prefs;
	private BackupActionListener listener;
	private BackupListAdapter adapter;

	public BackupTask(BackupListAdapter adapter, ProgressDialog dialog, Context context, int id) {
		super(dialog);
		this.context = context;
		if (dialog != null) {
			dialog.setButton(ProgressDialog.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener) null);
			dialog.setTitle(R.string.dialog_export);
			// Whenever a dialog is given, the context must implement BackupActionListener, or this
			// cast throws ClassCastException.
			listener = (BackupActionListener) context;
		}
		exporter = Exporter.create(id, this);
		prefs = BackupPreferences.getInstance(context);
		this.id = id;
		this.adapter = adapter;
	}

	public Context getContext() {
		return context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// The delay comes from getDelay: 2500 ms for id 2, 2000 ms for id 6, and none for
			// other ids.
			Thread.sleep(getDelay());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (progressDialog != null) {
			publishProgress(0, id);
		}
		try {
			return exporter.export();
		} catch (Exception e) {
			System.out.println("<<<checking ExportTask.doInBackground() "+e);
			exception = e;
		}
		// Reached only after export threw. onPostExecute pairs -1 with the stored exception to
		// show the error toast.
		return -1;

	}

	@Override
	protected void onPostExecute(Integer exported) {
		if (progressDialog != null) {
			progressDialog.setProgress(0);
			progressDialog.dismiss();
		}

		// A count above 0 means success, 0 means nothing to export and -1 means failure. Other
		// negative counts show nothing.
		if (exported > 0) {
			String[] filenames = exporter.getFilenames();
			if (progressDialog != null) {
				Toast.makeText(context,
						String.format(context.getString(R.string.message_exportedto), joinNames(filenames)),
						Toast.LENGTH_LONG).show();
			}
			// The old backup is deleted when override is on or when the adapter already lists the
			// configured maximum. "NA" means no earlier backup was recorded.
			if (prefs.isOverrideBackup() || isLimitReached()) {
				String backupName = prefs.getBackup(id);
				if (!backupName.equalsIgnoreCase("NA")) {
					File backup = new File(backupName);
					if (backup.exists()) {
						backup.delete();
					}
				}
			}
			prefs.setBackup(id, joinNames(filenames).toString());
			prefs.setLastBackupDay(System.currentTimeMillis());
			if (adapter != null)
				adapter.reset();
			if (progressDialog != null) {
				listener.onExported(new File(joinNames(filenames).toString()));
			}
		} else if (exported == 0) {
			if (progressDialog != null) {
				Toast.makeText(context, context.getResources().getString(R.string.hint_noexportdata), Toast.LENGTH_LONG)
						.show();
			}
		} else if (exported == -1) {
			if (exception != null && progressDialog != null) {
				Toast.makeText(context, String.format(context.getString(R.string.error_somethingwentwrong), exception.getMessage()),
						Toast.LENGTH_LONG).show();
			}
		}

		super.onPostExecute(exported);
	}

	@Override
	protected void onCancelled() {
		// Stops the exporter before closing the dialog, so work still running in the background
		// can see the cancellation.
		if (exporter != null)
			exporter.cancel();
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.setProgress(0);
		}
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected void updateProgress(Integer... values) {

		// Code 0 only sets the "exporting" message from the exporter's title resource. Other codes
		// go to ProgressTask.
		if (values[0] == 0) {
			if (progressDialog != null) {
				progressDialog.setMessage(String.format(progressDialog.getContext().getString(R.string.hint_exporting),
						progressDialog.getContext().getString(exporter.getTitleRes())));
			}
		} else {
			super.updateProgress(values);
		}
	}

	/**
	 * Joins names with ", " and skips nulls. For example, {"a.xml", null, "b.xml"} becomes "a.xml,
	 * b.xml".
	 */
	private static StringBuilder joinNames(String[] filenames) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		int count = (filenames != null) ? filenames.length : 0;
		for (int i = 0; i < count; i++) {
			if (filenames[i] != null) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				sb.append(filenames[i]);
			}
		}
		return sb;
	}

	private int getDelay() {
		int delay = 0;
		switch (id) {
		case 2:
			delay = 2500;
			break;
		case 6:
			delay = 2000;
			break;
		}
		return delay;
	}

	private boolean isLimitReached() {
		boolean isReached = false;
		String max = BackupPreferences.getInstance(context).getMaxBackup(id);
		if (!max.equalsIgnoreCase("No limit")) {
			// Throws NumberFormatException if the stored value is not an integer. For example,
			// with "3" and an adapter count of 3 the limit is reached. Without an adapter the
			// limit is never reached.
			int maxInt = Integer.parseInt(max);
			if (adapter != null && adapter.getCount() >= maxInt)
				isReached = true;
		}
		return isReached;
	}
}
