package com.application.filemanager.custom.systembackup;

public final class ColumnUtils {

	/**
	 * Finds the index of given column name.
	 *
	 * @param columns    Set of columns from cursor.
	 * @param columnName Column name to search.
	 * @return Zero-based index of the column, -1 if column doesn't exists.
	 */
	public static int indexOfColumn(String[] columns, String columnName) {
		// A null array counts as empty and null entries never match, e.g. indexOfColumn(null,
		// "date") returns -1.
		int count = (columns != null) ? columns.length : 0;
		for (int i = 0; i < count; i++) {
			if (columns[i] != null && columns[i].equals(columnName)) {
				return i;
			}
		}
		return -1;
	}

	public static final String smsColumns[] = {"date", "address", "type", "read", "status", };

	public static final String smsExtraColumns[] = {"locked", "date_sent", "seen", "error_code", "service_center", };

}
