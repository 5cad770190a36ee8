/*
 * Content provider for search results kept in one SQLite table, search_results. insert, delete and
 * query all use that table whatever URI is passed. insert and delete notify observers, so cursors
 * from query, which watch the URI they were asked for, can refresh.
 */
package com.application.filemanager.custom;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SearchResultsProvider extends ContentProvider {

    /**
     * Builds: CREATE TABLE search_results (_id integer primary key autoincrement, NAME text not
     * null, PATH text not null);
     */
    static final String CREATE_TABLE_SQL = String.format(
            "CREATE TABLE %s ("
                    + "%s integer primary key autoincrement, "
                    + "%s text not null, "
                    + "%s text not null);",
            "search_results",
            "_id",
            "NAME",
            "PATH");
    public static final Uri CONTENT_URI = Uri.parse("content://filemanager.search");

    private SearchResultsDbHelper dbHelper;
    private SQLiteDatabase database;

   
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
	    // Returns the number of rows removed, then notifies the URI as given.
	    count = database.delete("search_results", selection, selectionArgs);	
	    getContext().getContentResolver().notifyChange(uri, null);
	    return count;
	}

	@Override
	public String getType(Uri uri) {
		// The same MIME type is returned for every URI.
		return "vnd.android.cursor.item/vnd.openintents.search_result";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = database.insert("search_results", "", values);
		if (rowID>0) {
		    Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
		    getContext().getContentResolver().notifyChange(_uri, null);
		    return _uri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		 dbHelper = new SearchResultsDbHelper(getContext());           
         database = dbHelper.getWritableDatabase();
		
		return (dbHelper == null)? false:true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("search_results");
		
		//if sort order is not specified order by _id
		if (sortOrder==null||sortOrder.isEmpty()){
			sortOrder = "_id";
		}
		// A null projection returns every column.
		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		//register to watch a content URI for changes
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count=0;
		
		return count;
	}

}
