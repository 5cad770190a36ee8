/*
 * Deletes a collection of files and folders off the UI thread while a progress dialog is shown.
 * onPreExecute shows the dialog, doInBackground runs deleteFiles, and onPostExecute hands the
 * count to showResult. showResult dismisses the dialog and notifies the listener. Like any
 * AsyncTask, an instance runs only once.
 */
package com.application.fileops;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

class DeleteTask extends AsyncTask<Void, Void, Integer>
{
    private ProgressDialog _progressDialog;
    private DeleteListener _listener;
    private Collection<File> _files;
    private Context _context;

    @Override protected Integer doInBackground(Void... params)
    {
        return deleteFiles(params);
    }

    @Override protected void onPostExecute(Integer integer)
    {
        showResult(integer);
    }

    public DeleteTask(Context context, Collection<File> files, DeleteListener listener)
    {
        _progressDialog = new ProgressDialog(context);
        _listener = listener;
        _files = files;
        _context = context;
    }

    @Override protected void onPreExecute()
    {
        super.onPreExecute();
        _progressDialog.setMessage("Deleting...");
        _progressDialog.show();
    }

    protected Integer deleteFiles(Void... params)
    {
        int deleted = 0;
        for(File file: _files)
        {
            // A folder's children are removed first through deleteAll so the folder itself can be
            // deleted afterwards; deleteAll's return value is added to the running total.
            if (file.isDirectory())
            {
                File[] children = file.listFiles();
                if (children != null)
                    deleted += FileUtils.deleteAll(_context, Arrays.asList(children));
            }
            // Example: a folder whose deleteAll call returns 3 and which is then removed adds 4; a
            // plain file adds 1 only when deleteFile returns true.
            deleted = FileUtils.deleteFile(_context, file) ? deleted + 1 : deleted;
        }
        return deleted;
    }

    protected void showResult(Integer integer)
    {
        super.onPostExecute(integer);
        _progressDialog.dismiss();
        // The listener must be non-null; it gets the count on the UI thread after the dialog
        // closes.
        _listener.onDeleted(integer);
    }

}
