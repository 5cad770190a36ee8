package com.application.filemanager.custom.systembackup.tasks;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Writer;

/**
 * Exports the contacts as vCards: one "contact" element per contact, its lookup key as attribute
 * and its vCard as text.
 */
public class ContactExporter extends TableExporter {
	public static final String NAME = "contacts";

	public ContactExporter(BackupTask task) {
		super(task, VcardSource.CONTENT_URI, "contact", new String[] { VcardSource.DATA_COLUMN }, null, true, null,
				null);
	}

	@Override
	public void writeRowExtras(Cursor cursor, Writer writer) {
		try {
			String key = cursor.getString(cursor.getColumnIndex(VcardSource.DATA_COLUMN));
			writer.write(TextUtils.htmlEncode(new String(VcardSource.readBytes(context, key))));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
