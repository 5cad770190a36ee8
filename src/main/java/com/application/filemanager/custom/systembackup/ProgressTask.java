/*
 * AsyncTask base that drives an optional ProgressDialog. Pressing back or the dialog's cancel
 * button resets the progress and cancels the task with interruption. The screen stays on from
 * onPreExecute until onPostExecute or onCancelled. Progress arrives as integer pairs: code 1 sets
 * the dialog maximum to the second value, and code 2 sets the current progress. publish exposes
 * publishProgress so that exporters outside the task can report, and subclasses override
 * updateProgress to handle other codes.
 */
package com.application.filemanager.custom.systembackup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.WindowManager;

public abstract class ProgressTask<A, B> extends AsyncTask<A, Integer, B> {
	protected ProgressDialog progressDialog;

	public ProgressTask(final ProgressDialog dialog) {
		if (dialog != null) {
			progressDialog = dialog;
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.setProgress(0);
						cancel(true);
					}
					// Consumes every key event, so back never dismisses the dialog by itself; it
					// cancels the task instead.
					return true;
				}
			});
			dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, dialog.getContext().getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialog.setProgress(0);
							cancel(true);

						}
					});
		}
	}

	public void publish(Integer... values) {
		publishProgress(values);
	}

	protected void updateProgress(Integer... values) {
		if (progressDialog != null) {
			// Codes 1 and 2 need a second element. For example, publish(1, 40) then publish(2, 10)
			// shows 10 of 40.
			if (values[0] == 1) {
				progressDialog.setMax(values[1]);
			} else if (values[0] == 2) {
				progressDialog.setProgress(values[1]);
			}
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	@Override
	protected void onCancelled() {
		if (progressDialog != null) {
			progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(B result) {
		if (progressDialog != null) {
			progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		 if(progressDialog!=null) {
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onPreExecute();
	}
}
