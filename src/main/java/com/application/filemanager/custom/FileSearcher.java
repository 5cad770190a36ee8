/*
 * Walks a folder tree and writes every file that matches the extension into a content provider.
 * Call setContentUri, setExtension and setRoot first; then searchFolder recurses from the folder
 * it is given, and clear deletes earlier results. Each match is one insert with NAME and PATH
 * values. Subfolders are entered only when isInsideRoot accepts them.
 */
package com.application.filemanager.custom;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Walks a folder tree and stores the NAME and PATH of every file whose name ends with the
 * extension as rows of the content URI. Folders reached through links are not entered.
 */
public class FileSearcher {

    private final ContentResolver resolver;
    private Uri contentUri;
    /**
     * With the empty default, endsWith("") is true for every name, so every file matches until
     * setExtension is called.
     */
    private String extension = "";
    private File root;

    public FileSearcher(Context context) {
        resolver = context.getContentResolver();
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setExtension(String extension) {
        // Names are lowered with the same Locale.US before comparing, so ".PDF" matches "a.pdf"
        // and "A.Pdf".
        this.extension = extension.toLowerCase(Locale.US);
    }

    public void setRoot(File root) {
        this.root = root;
    }

    /**
     * Deletes every stored row.
     */
    public void clear() {
        resolver.delete(contentUri, null, null);
    }

    public void searchFolder(File folder) {
        // listFiles gives null for a folder that can't be read or isn't a directory; that branch
        // is skipped without error.
        File[] children = folder.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                if (isInsideRoot(child))
                    searchFolder(child);
            } else if (child.getName().toLowerCase(Locale.US).endsWith(extension)) {
                ContentValues values = new ContentValues();
                values.put("NAME", child.getName());
                values.put("PATH", child.getAbsolutePath());
                resolver.insert(contentUri, values);
            }
        }
    }

    /**
     * True for a real folder (not a link) below the root, so the walk can't loop.
     */
    private boolean isInsideRoot(File dir) {
        try {
            File canonical = dir.getCanonicalFile();
            // A link's canonical file differs from its canonical parent joined with its own name,
            // so links fail the first test; with root null any real folder is entered.
            return canonical.equals(new File(dir.getParentFile().getCanonicalFile(), dir.getName()))
                    && (root == null || canonical.getPath().startsWith(root.getCanonicalPath()));
        } catch (IOException e) {
            // A folder whose canonical path can't be resolved is skipped rather than ending the
            // walk.
            return false;
        }
    }
}
