/*
 * Shows one folder at a time in a list, and Back stops at the folder the screen started at.
 * onCreate resolves topFolder and lists it. showFolder is the usual place where currentFolder, the
 * path label and the adapter change together. Clicks and Back call it, and the options menu shows
 * Paste only while the clipboard has items, refreshing whenever the clipboard changes. Paste runs
 * in PasteTask, and a non-null task reference means a paste is running. When the paste ends, the
 * folder is listed again, and the screen either shows the error or closes.
 */
package com.application.filemanager.folders;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.filemanager.ExplorerSettings;
import com.application.filemanager.FileListAdapter;
import com.application.filemanager.clipboard.ClipboardListener;
import com.application.filemanager.clipboard.FileClipboard;
import com.application.filemanager.clipboard.PasteCallback;
import com.application.fileops.IntentUtils;

import file.filemanagerpro.filemanagefree2018.FileManagerApplication;
import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder browser started with the String extra "directory". Folders open in place, files open in
 * their viewer, and Back climbs to the parent until the folder the screen was started at. While
 * the clipboard holds files, Paste puts them into the folder shown and returns RESULT_OK; the
 * caller reads and clears the clipboard.
 */
public class FolderActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        ClipboardListener {

    private TextView pathText;
    private ListView fileList;
    private FileListAdapter adapter;
    private FileClipboard clipboard;
    private ExplorerSettings settings;
    /**
     * An absolute path, so the equals check in onBackPressed compares like with like.
     */
    private File topFolder;
    /**
     * This is the folder on screen and the target of the next paste.
     */
    private File currentFolder;
    /**
     * Not null only while a paste runs. This blocks a second paste and lets onDestroy stop the
     * running one.
     */
    private PasteTask pasteTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        pathText = (TextView) findViewById(R.id.txt_path);
        fileList = (ListView) findViewById(R.id.list_files);
        fileList.setOnItemClickListener(this);

        settings = ((FileManagerApplication) getApplication()).getExplorerSettings();
        clipboard = FileClipboard.getInstance(this);
        // The listener is removed in onDestroy, which keeps the clipboard from holding on to a
        // destroyed activity.
        clipboard.addListener(this);

        String directory = getIntent().getStringExtra("directory");
        topFolder = directory == null ? settings.getStartFolder() : new File(directory);
        // Making the path absolute means relative extras and getParentFile work on full paths, so
        // Back can climb above the folder named in the extra.
        topFolder = topFolder.getAbsoluteFile();
        if (!showFolder(topFolder)) {
            // the screen still stands at the folder it was asked for, with nothing listed
            currentFolder = topFolder;
            pathText.setText(topFolder.getAbsolutePath());
            setListFiles(new ArrayList<File>());
        }
    }

    @Override
    protected void onDestroy() {
        clipboard.removeListener(this);
        if (pasteTask != null) {
            // the paste stops at its next file
            pasteTask.cancel(false);
            // The dialog is closed by hand, because a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, and that is where the dialog is normally dismissed.
            pasteTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Lists the folder, hidden names only while MainActivity.showHidden is set, in the order of
     * the explorer settings. An unreadable folder is reported and the listing stays as it was.
     */
    final boolean showFolder(File folder) {
        // listFiles returns null for a path that is unreadable, missing or not a directory. An
        // empty folder gives an empty array instead, which still lists.
        File[] children = folder.listFiles();
        if (children == null) {
            Toast.makeText(this, getString(R.string.folder_not_readable, folder.getAbsolutePath()),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        List<File> files = new ArrayList<File>();
        for (File child : children) {
            // Any name starting with a dot counts as hidden, and the static flag is read again on
            // every listing.
            if (MainActivity.showHidden || !child.getName().startsWith(".")) {
                files.add(child);
            }
        }
        Collections.sort(files, settings.getComparator());
        currentFolder = folder;
        pathText.setText(folder.getAbsolutePath());
        setListFiles(files);
        return true;
    }

    private void setListFiles(List<File> files) {
        // A fresh adapter is built for every listing, which resets the scroll position. The shared
        // app cache keeps thumbnails across listings.
        adapter = new FileListAdapter(this, R.layout.list_item_file, files,
                ((FileManagerApplication) getApplication()).getAppCache());
        fileList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's position matches the sorted list that was passed to setListFiles.
        File file = adapter.getItem(position);
        if (file.isDirectory()) {
            // If the child folder cannot be read, showFolder returns false and the current listing
            // stays on screen.
            showFolder(file);
        } else {
            try {
                startActivity(IntentUtils.createViewIntent(file));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // getParentFile is null at the file system root, which also makes Back leave the screen.
        File parent = currentFolder.getParentFile();
        // at the folder the screen was started at, Back leaves the screen
        if (currentFolder.equals(topFolder) || parent == null || !showFolder(parent)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs whenever invalidateOptionsMenu is called, so Paste appears and disappears as
        // the clipboard changes.
        menu.findItem(R.id.menu_paste).setVisible(!clipboard.isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_paste) {
            if (pasteTask == null) {
                // The target is fixed when Paste is tapped. While the paste runs, the progress
                // dialog, created with the indeterminate flag set, covers the screen.
                pasteTask = new PasteTask(currentFolder);
                pasteTask.execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClipboardChanged(FileClipboard clipboard) {
        // The menu rebuilds, and onPrepareOptionsMenu checks the clipboard again.
        invalidateOptionsMenu();
    }

    /**
     * Pastes the clipboard into one folder on a worker thread, naming each file as it lands.
     * The result is null on success, else the exception that stopped the paste.
     */
    private class PasteTask extends AsyncTask<Void, String, IOException> implements PasteCallback {
        private final File target;
        private ProgressDialog progressDialog;

        PasteTask(File target) {
            this.target = target;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(FolderActivity.this, getString(R.string.paste),
                    target.getAbsolutePath(), true);
        }

        @Override
        protected IOException doInBackground(Void... params) {
            try {
                // Runs on the worker thread. Each pasted file calls back through onPasted, and the
                // paste polls isSkipped.
                clipboard.pasteTo(target, this);
                return null;
            } catch (IOException e) {
                // a name taken in the folder, a failed copy, or a folder pasted into itself
                return e;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the main thread and shows the name sent by publishProgress.
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(IOException result) {
            progressDialog.dismiss();
            // The reference is cleared before any other step so that a later Paste can start a new
            // task.
            pasteTask = null;
            // The folder is listed again on success and on failure, so files that were pasted
            // before an error still appear.
            showFolder(currentFolder);
            if (result != null) {
                Toast.makeText(FolderActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            // On success, the caller learns the paste finished and is left to clear the clipboard.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onPasted(String fileName) {
            // Called on the worker thread. publishProgress moves the name over to onProgressUpdate
            // on the main thread.
            publishProgress(fileName);
        }

        @Override
        public boolean isSkipped() {
            // Returns true once onDestroy has cancelled the task, which tells the paste to stop.
            return isCancelled();
        }
    }
}
