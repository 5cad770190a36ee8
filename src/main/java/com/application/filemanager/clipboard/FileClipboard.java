/*
 * Holds one app-wide set of files, each tagged Copy or Cut, and pastes them into a directory.
 * setClipboard and clear replace the contents and notify every registered ClipboardListener.
 * pasteTo hands each entry to pasteRecursive, which rebuilds directory trees under the target,
 * moves or copies each file, and asks the PasteCallback before every item whether to stop. The map
 * of files to modes is the shared state, and pasting does not empty it, so the same entries can be
 * pasted again.
 */
package com.application.filemanager.clipboard;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.application.fileops.DestinationExistsException;
import com.application.fileops.DirectoryNotEmptyException;
import com.application.fileops.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileClipboard {

    private static FileClipboard instance = null;
    /**
     * A set, so adding the same listener twice registers it once; notification order is
     * unspecified.
     */
    final Set<ClipboardListener> listeners;
    /**
     * Keyed by File, so a file added twice keeps one entry, with the action given last.
     */
    private final Map<File, ClipAction> fileModes;
    private ContentResolver contentResolver;
    private Context context;

    private FileClipboard(Context context) {
        contentResolver = context.getContentResolver();
        this.context = context;
        fileModes = new HashMap<File, ClipAction>();
        listeners = new HashSet<ClipboardListener>(1);

    }

    /**
     * Builds the instance on the first call; later calls return it and ignore their context, so
     * the first caller's Context serves every paste.
     */
    public static FileClipboard getInstance(Context context) {
        if (instance == null) {
            instance = new FileClipboard(context);
        }
        return instance;
    }

    /**
     * Listeners are called twice: once from clear() while the clipboard is empty, then again after
     * the new files are in.
     */
    public void setClipboard(Collection<File> files, ClipAction action) {
        clear();
        for (File file : files) {
            fileModes.put(file, action);
        }

        for (ClipboardListener listener : listeners) {
            listener.onClipboardChanged(this);
        }
    }

    /**
     * Example: cutting /a/docs, which holds x.txt, into /b creates /b/docs, moves x.txt to
     * /b/docs/x.txt, then deletes /a/docs.
     */
    private void pasteRecursive(File from, File to, ClipAction action, PasteCallback callback) throws IOException {

        // Checked on entry to every call, so once the callback reports skipped, each remaining
        // file and folder, including later clipboard entries, returns at once.
        if (callback.isSkipped()) {
            return;
        }

        FileUtils.validateCopy(from, to);
        // Creates the destination chain for each item.
        to.mkdirs();

        if (from.isDirectory()) {
            // targetDir is made first, so an empty source directory arrives too.
            File targetDir = new File(to, from.getName());
            targetDir.mkdirs();
            File[] children = from.listFiles();
            // listFiles gives null when the directory can't be listed; the exception ends the
            // whole paste.
            if (children == null) {
                throw new IOException("Cannot read " + from.getName());
            }
            for (File child : children) {
                pasteRecursive(child, targetDir, action, callback);
            }

            try {
                // A cut folder is removed once its children have moved, at every level.
                if (action == ClipAction.Cut) {
                    FileUtils.deleteFiles(context, Arrays.asList(from));
                }

            } catch (DirectoryNotEmptyException e) {
                e.printStackTrace();
            }
        } else {

            File targetFile = new File(to, from.getName());
            // An existing target is never overwritten; the exception ends the paste and leaves
            // items already pasted in place.
            if (targetFile.exists()) {
                throw new DestinationExistsException(targetFile);
            }
            if (action == ClipAction.Cut) {
                FileUtils.moveFile(context, from, targetFile);
            } else if (action == ClipAction.Copy) {
                FileUtils.copyFile(context, from, targetFile);
            } else {
                // Reached only for None.
                throw new RuntimeException("Unsupported operation " + fileModes.get(from));
            }
            // Only files are reported; directories created along the way produce no onPasted call.
            callback.onPasted(targetFile.getName());
            Log.d("Clipboard", from.getName() + " pasted to " + targetFile.getAbsolutePath());
        }
    }

    /**
     * The target path is created first if missing; a path that exists as a file fails the check
     * below.
     */
    public void pasteTo(File dir, PasteCallback callback) throws IOException {
        dir.mkdirs();
        if (dir.isDirectory() == false) {
            throw new RuntimeException(dir.getAbsolutePath() + " is anot a directory");
        }

        // Entries are visited in HashMap order, not in the order they were added.
        for (Map.Entry<File, ClipAction> entry : fileModes.entrySet()) {
            pasteRecursive(entry.getKey(), dir, entry.getValue(), callback);
        }
    }

    /**
     * Returns the map's live key view, so removing from it removes the entry from the clipboard
     * without telling any listener.
     */
    public Set<File> getFiles() {
        return fileModes.keySet();
    }

    /**
     * A copy, so later clipboard changes don't alter a list the caller already holds.
     */
    public List<File> getFileList() {
        return new ArrayList<File>(fileModes.keySet());
    }

    public void clear() {
        fileModes.clear();
        for (ClipboardListener listener : listeners) {
            listener.onClipboardChanged(this);
        }
    }

    public void addListener(ClipboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ClipboardListener listener) {
        listeners.remove(listener);
    }

    public boolean isEmpty() {
        return fileModes.isEmpty();
    }
}
