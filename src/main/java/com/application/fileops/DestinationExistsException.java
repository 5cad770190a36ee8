/*
 * IOException reporting that a target already exists; the message names the file but not its path.
 */
package com.application.fileops;

import java.io.File;
import java.io.IOException;

public class DestinationExistsException extends IOException
{
    public DestinationExistsException(File target)
    {
        super("File " + target.getName() + " already exists in destination");
    }
}
