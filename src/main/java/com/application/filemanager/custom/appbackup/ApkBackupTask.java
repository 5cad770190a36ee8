/*
 * Copies the APK of each selected non-system app into a backup folder on a background thread,
 * while a horizontal progress dialog counts the apps. The untyped AsyncTask callbacks cast their
 * arguments and pass them to backupApks, updateProgress and finishBackup. onPreExecute must build
 * the dialog before backupApks sets its maximum. On completion the activity callback is told; an
 * error shows a toast and switches to page 0, while success clears the checkboxes and has the
 * fragment label the rows archived.
 */
package com.application.filemanager.custom.appbackup;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ApkBackupTask extends AsyncTask {
	/**
	 * Supplies the activity, strings, callback, pageSwitcher and adapter, so it must stay attached
	 * while the task runs.
	 */
	final InstalledAppsFragment fragment;

	@Override
	protected Object doInBackground(final Object[] params) {
		// params[0] is the List of AppInfo that InstalledAppsFragment.startBackup passes.
		return backupApks((List[]) params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		finishBackup((String) result);
	}

	@Override
	protected void onProgressUpdate(final Object[] values) {
		updateProgress((String[]) values);
	}

	public ApkBackupTask(final InstalledAppsFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	/**	 * Progress dialog to display while APKs are copied.	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onPreExecute()
	{
		progressDialog = new ProgressDialog(fragment.getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(fragment.getString(R.string.gen_apk));
		progressDialog.setMessage(fragment.getString(R.string.apks));
		progressDialog.show();
	}
	protected String backupApks(final List... selectedApps)
	{
		final List<AppInfo> selected = selectedApps[0];
		// The last error met, or null when every APK was copied.
		String error = null;
		// Each app publishes an increment of 1, including skipped ones, so the bar always ends
		// full: with 3 selected and 1 a system app, it still reaches 3/3.
		progressDialog.setMax(selected.size());
		for (final AppInfo app : selected)
		{
			// updateProgress parses "1" as the increment and shows the app name as the message.
			publishProgress(new String[]{"1", app.getAppName()});
			PackageInfo packageInformation = null;
			try
			{
				packageInformation = fragment.getActivity().getPackageManager()
						.getPackageInfo(app.getPackageName(), 0);
			}
			catch (final PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				error = e.getMessage();
			}
			// Package no longer installed: nothing to copy
			if (packageInformation == null)
				continue;
			final int flags = packageInformation.applicationInfo.flags;
			// Apps with FLAG_SYSTEM set are skipped without recording an error, so they do not
			// count as failures.
			if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0)
			{
				final File orig = new File(
						packageInformation.applicationInfo.publicSourceDir);
				try
				{
					final File destination;
					final String name = app.getAppName();
					// Uses the backup directory when external storage is mounted, and otherwise
					// the app's cache directory.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						destination = new File(AppBackupActivity.backupDirectory);
					} else {
						destination = fragment.getActivity().getCacheDir();
					}
					if (!destination.exists())
						destination.mkdirs();
					// The file is named after the app's display name; an existing file of that
					// name is truncated and overwritten.
					final File apkFile = new File(destination.getPath() + "/" + name + ".apk");
					// The APK is opened first, so one that can't be read leaves no file behind.
					final InputStream in = new FileInputStream(orig);
					apkFile.createNewFile();
					final OutputStream out = new FileOutputStream(apkFile);
					try
					{
						final byte[] buf = new byte[1024];
						int len;
						// Copies in 1 KB chunks until read reports no more bytes.
						while ((len = in.read(buf)) > 0)
						{
							out.write(buf, 0, len);
						}
					}
					catch (final IOException e)
					{
						// A copy cut short is no backup.
						apkFile.delete();
						// The rethrow reaches the IOException handler below, which records the
						// message; finally still closes both streams.
						throw e;
					}
					finally
					{
						in.close();
						out.close();
					}
				}
				catch (final FileNotFoundException e)
				{
					System.out.println("MainActivity.Gen.doInBackground(...)"
							+ ".new Runnable() {...}.run() " + e);
					// Thrown when the source or destination cannot be opened; the message is kept
					// and the loop moves on to the next app.
					error = e.getMessage();
				}
				catch (final IOException e)
				{
					System.out.println("MainActivity.Gen.doInBackground(...)"
							+ ".new Runnable() {...}.run() " + e);
					error = e.getMessage();
				}
			}
		}
		return error;
	}
	protected void updateProgress(final String... values)
	{
		// values[0] is the step string published in backupApks, here always "1".
		final int progressBy = Integer.parseInt(values[0]);
		progressDialog.incrementProgressBy(progressBy);
		progressDialog.setMessage(values[1]);
	}
	/**	 * Hide progress dialog and mark the backups.	 * @param result the last error, or null when every APK was copied	 */
	protected void finishBackup(final String result)
	{
		progressDialog.dismiss();
		// Called before the result is checked, so the activity hears of both outcomes.
		fragment.callback.onBackupComplete();
		if (result != null)
		{
			// Not every APK was copied: the page is rebuilt from the backups the folder holds.
			BackupUtils.showToast(fragment.getActivity(), String.format(fragment.getResources().getString(R.string.error_somethingwentwrong), result));
			fragment.pageSwitcher.switchPage(0);
			return;
		}
		BackupUtils.showToast(fragment.getActivity(), String.format(fragment.getResources().getString(R.string.backup_all), AppBackupActivity.backupDirectory));
		// Clearing the checkboxes leaves selectedPositions untouched, so markBackedUp can still
		// use it.
		fragment.adapter.selectAll(false);
		fragment.markBackedUp();
	}

}
