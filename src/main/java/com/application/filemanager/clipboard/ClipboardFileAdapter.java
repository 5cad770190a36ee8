/*
 * Lists the files on the clipboard in the standard file row layout, drawing every row through
 * FileListAdapter's getView unchanged.
 */
package com.application.filemanager.clipboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.application.fileops.AppCache;
import com.application.filemanager.FileListAdapter;

import file.filemanagerpro.filemanagefree2018.R;

/**
 * A file adapter that shows the clipboard
 */
public class ClipboardFileAdapter extends FileListAdapter {

    final FileClipboard clipboard;

    public ClipboardFileAdapter(Context context, FileClipboard clipboard, AppCache cache) {
        // getFileList returns a copy, so this adapter's list does not follow later changes to the
        // clipboard by itself.
        super(context, R.layout.list_item_file, clipboard.getFileList(), cache);
        this.clipboard = clipboard;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
