/*
 * Accepts file names ending in ".xml" that contain "_export_" past their first character.
 */
package com.application.filemanager.custom.systembackup;

import java.io.File;
import java.io.FilenameFilter;

final class ExportFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
        return name.endsWith(".xml") && name.indexOf("_export_") > 0;
	}
}
