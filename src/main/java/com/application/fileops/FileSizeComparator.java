/*
 * Size comparator built on the name comparator; folders are never compared by length.
 */
package com.application.fileops;

import java.io.File;

// Larger files first; directories and equal sizes fall back to name order
public class FileSizeComparator extends FileNameComparator
{
    /**
     * Fixed at false, which returns -1 when the left file is larger and so places it first.
     */
    private final boolean _desc = false;

    @Override public int compare(Object lhs, Object rhs)
    {
        return compareFiles((File)lhs, (File)rhs);
    }

    @Override public int compareFiles(File lhs, File rhs)
    {
        int rv;
        if (lhs.isDirectory() || rhs.isDirectory())
            rv = super.compareFiles(lhs, rhs);
        else
        {
            // Example: 2048 bytes against 512 bytes returns -1, so the 2048-byte file sorts first;
            // two 512-byte files fall back to name order.
            if (lhs.length() > rhs.length())
                rv = _desc ? 1 : -1;
            else if (lhs.length() < rhs.length())
                rv = _desc ? -1 : 1;
            else
                rv = super.compareFiles(lhs, rhs);
        }
        return rv;
    }
}
