package com.application.filemanager.custom.systembackup.tasks;

import android.database.Cursor;
import android.text.TextUtils;

import com.application.filemanager.custom.systembackup.ColumnUtils;
import com.application.filemanager.folders.MainActivity;

import java.io.Writer;

public class SmsBodyExporter extends TableExporter {
	public static final String NAME = "sms";

	private int bodyColumn = -1;

	/**
	 * One "message" element per SMS: its columns as attributes, its body as text.
	 */
	public SmsBodyExporter(BackupTask task) {
		super(task, MainActivity.smsUri, "message", ColumnUtils.smsColumns, ColumnUtils.smsExtraColumns, true, null,
				null);
	}

	@Override
	public void writeRowExtras(Cursor cursor, Writer writer) {
		try {
			if (bodyColumn == -1) {
				bodyColumn = cursor.getColumnIndex("body");
			}
			// A null body writes nothing. Other bodies are escaped, e.g. "a<b" becomes "a&lt;b".
			String body = cursor.getString(bodyColumn);
			if (body != null) {
				body = TextUtils.htmlEncode(body);
				writer.write(body);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public boolean hasColumns(String[] columnNames, String[] metadataColumnNames) {
		// Also requires a "body" column, so tables without one are not accepted.
		return super.hasColumns(columnNames, metadataColumnNames)
				&& ColumnUtils.indexOfColumn(columnNames, "body") > -1;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
