/*
 * Orders plain files by extension, ignoring case. Folders, and files with the same extension, fall
 * back to the parent's name rule.
 */
package com.application.fileops;

import java.io.File;

public class ExtensionComparator extends FileNameComparator
{
    @Override public int compare(Object lhs, Object rhs)
    {
        return compareFiles((File)lhs, (File)rhs);
    }

    @Override public int compareFiles(File lhs, File rhs)
    {
        int rv = 0;
        // If either side is a folder, the parent's folders-first name rule decides, so "docs"
        // sorts before "a.txt".
        if (!lhs.isDirectory() && !rhs.isDirectory())
        {
            String lext = FileUtils.extension(lhs);
            String rext = FileUtils.extension(rhs);

            rv = (lext.equals(rext))
                    ? super.compareFiles(lhs, rhs)
                    : lext.compareToIgnoreCase(rext);
        }
        else
            rv = super.compareFiles(lhs, rhs);
        return rv;
    }
}
