/*
 * Opens search_results.db at version 1 and creates its table from
 * SearchResultsProvider.CREATE_TABLE_SQL on first use. On any version change, onUpgrade drops
 * search_results and recreates it, so stored results are lost.
 */
package com.application.filemanager.custom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database behind SearchResultsProvider.
 */
public class SearchResultsDbHelper extends SQLiteOpenHelper {

    public SearchResultsDbHelper(Context context) {
        super(context, "search_results.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SearchResultsProvider.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS search_results");
        onCreate(db);
    }
}
