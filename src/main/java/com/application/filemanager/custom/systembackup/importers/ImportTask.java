/*
 * Runs one backup-file import behind a progress dialog. The constructor shows the dialog and
 * rewires its positive button so that a click picks an ImportHandler for the file, optionally asks
 * the user to confirm, and only then calls execute(). In the background the file is fed to that
 * handler through Android's SAX parser, and any exception is returned instead of thrown.
 * onPostExecute reads the handler's messages and its failure and entry counts to choose between a
 * message dialog and one of several toasts. onCancelled forwards cancellation to the handler.
 */
package com.application.filemanager.custom.systembackup.importers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.application.filemanager.custom.systembackup.BackupPreferences;
import com.application.filemanager.custom.systembackup.ProgressTask;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Imports backup file using SAX parser.
 */
public class ImportTask extends ProgressTask<Void, Exception> {
    private File file;
    /**
     * Set on the button click just before execute(), so background parsing and onPostExecute see
     * it; onCancelled checks for null because a cancel may come before any click.
     */
    ImportHandler handler;
    private Button okButton;
    
    public ImportTask(final ProgressDialog progressDialog, File file, int size) {
        super(progressDialog);
        this.file = file;
        progressDialog.setTitle(R.string.button_import);
        progressDialog.setMessage(file.toString());
        // A negative size is clamped to 0.
        progressDialog.setMax(Math.max(0, size));
        // The no-op listener only makes the dialog create the button; the real click handling is
        // set on its View below.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                progressDialog.getContext().getString(R.string.button_import),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        // The dialog must be showing before getButton returns the button, so this has to come
        // before the lookup below.
        progressDialog.show();
        
        // Start import on click
        okButton = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setEnabled(true);
        // Replacing the View's listener bypasses the dialog's own dismiss-on-click, so the dialog
        // stays open while the import runs or after the user declines.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the task has not started; AsyncTask allows execute() once, so
                // later clicks do nothing.
                if(getStatus() == Status.PENDING) {
                    // Create handler to determine whether to ask for confirmation
                    Context context = progressDialog.getContext();
                    handler = ImportHandler.createHandler(
                            ImportTask.this.file.toString(), context, ImportTask.this);
                    // No handler reads this file, so there is no import to start.
                    if(handler == null) {
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.error_unsupporteddatabasestructure,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The warning text names the data type through getNameResId() of the chosen
                    // handler.
                    if(!BackupPreferences.getInstance(context).isHideIncompleteDataWarnings()
                            && handler.requiresFile()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(android.R.string.dialog_alert_title);
                        builder.setMessage(context.getString(
                                R.string.warning_incompletedata_import,
                                context.getString(handler.getNameResId())));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                execute();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining only closes the alert; the task stays pending, so the
                                // import button can be pressed again.
                                dialog.cancel();
                            }
                        });
                        builder.setCancelable(true);
                        builder.show();
                    } else {
                        // Start import task if no confirmation required
                        execute();
                    }
                }
            }
        });
    }

    @Override
    protected void onPreExecute() {
        okButton.setEnabled(false); // Disabled while working
        super.onPreExecute();
    }

    @Override
    protected Exception doInBackground(Void... params) {
        Exception ex = null;
        // The reader uses the platform default charset, and try-with-resources closes it even when
        // parsing throws.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(this.file.toString()))) {
            // Parse file
            Xml.parse(reader, this.handler);
        } catch(Exception e) {
            // Any failure, including a SAXException thrown by a handler, is passed on to
            // onPostExecute rather than raised.
            ex = e;
        }
        
        return ex;
    }
    
    @Override
    protected void onCancelled() {
        if(handler != null) {
            handler.cancel();
        }
        progressDialog.cancel();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Exception ex) {
        progressDialog.setProgress(0);
        progressDialog.dismiss();
        // Handler messages take precedence: when present they are shown in a dialog and the
        // failure count is not reported.
        if(ex == null) {
            if(handler.hasMessages()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(progressDialog.getContext());
                builder.setTitle(R.string.message_importsuccessful);
                builder.setMessage(handler.getMessages());
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                int failureCount = handler.getFailureCount();
                if(failureCount > 0) {
                    // E.g. entryCount 10 with 10 failures gives the skipped-all text, while 3
                    // failures of 10 give the plural form with 3. A handler that never read a
                    // count attribute keeps entryCount 0, so any failures take the plural branch.
                    if(failureCount == handler.getEntryCount()) {
                        Toast.makeText(progressDialog.getContext(),
                                R.string.message_skippedallentries,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(progressDialog.getContext(), 
                                progressDialog.getContext().getResources().getQuantityString(
                                        R.plurals.message_importsuccessful_skipped,
                                        failureCount,
                                        failureCount), 
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(progressDialog.getContext(), R.string.message_importsuccessful,
                            Toast.LENGTH_LONG).show();
                }
                
            }
        } else {
            // The exception's message is inserted into the generic error string with
            // String.format.
            Toast.makeText(progressDialog.getContext(), 
                    String.format(progressDialog.getContext().getString(R.string.error_somethingwentwrong),
                            ex.getMessage()), 
                    Toast.LENGTH_LONG).show();
        }
        
        super.onPostExecute(ex);
    }
    
}
