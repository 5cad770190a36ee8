/*
 * IOException for a directory that still has entries; the message gives only its name, and
 * CacheCleaner catches it.
 */
package com.application.fileops;

import java.io.File;
import java.io.IOException;

public class DirectoryNotEmptyException extends IOException
{
    public DirectoryNotEmptyException(File directory)
    {
        super("Directory " + directory.getName() + " is not empty");
    }
}
