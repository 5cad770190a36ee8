/*
 * Raw Comparator whose compare casts both arguments to File; subclasses override compareFiles to
 * add sort keys and call back here for ties.
 */
package com.application.fileops;

import java.io.File;
import java.util.Comparator;

// Compares by name, directory before files
public class FileNameComparator implements Comparator
{
    @Override public int compare(Object lhs, Object rhs)
    {
        return compareFiles((File)lhs, (File)rhs);
    }

    public int compareFiles(File lhs, File rhs)
    {
        // Name order ignores case, so "A.txt" precedes "b.txt"; for a folder and file pair, -1
        // means lhs is the folder.
        return lhs.isDirectory() || rhs.isDirectory()
                ? (lhs.isDirectory() == rhs.isDirectory() ? lhs.getName().compareToIgnoreCase(rhs.getName())
                                : lhs.isDirectory() ? -1 : 1)
                : lhs.getName().compareToIgnoreCase(rhs.getName());
    }
}
