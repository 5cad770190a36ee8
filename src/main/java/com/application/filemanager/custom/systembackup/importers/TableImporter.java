/*
 * Maps each element named by tag to one content-provider row. startElement copies the configured
 * columns from its attributes into rowValues; when the element closes, endElement filters the row,
 * looks it up and writes it. A row matches an existing one by the key columns when they are given,
 * otherwise by every column the element actually carried. New rows go through insertRecord,
 * matches are updated only with updateExisting, and skipped or refused rows are counted as
 * failures. Subclasses hook in through startRecord, fillValues, insertRecord and updateRecord, and
 * can use inRecord and rowValues to collect element text.
 */
package com.application.filemanager.custom.systembackup.importers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.application.filemanager.custom.systembackup.ColumnUtils;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Imports table to content provider using SAX.
 * 
 * Writes new records and updates existing records when enabled.
 */
public abstract class TableImporter extends ImportHandler {
    private Uri contentUri;

    private String tag;
    private String[] columns;
    private String[] keyColumns;
    /**
     * Index of each key column within columns, worked out once in the constructor.
     */
    private int[] keyIndexes;
    /**
     * Reused for every record; endElement refills it before each key query and passes it on to
     * updateRecord.
     */
    private String[] selectionArgs;
    private int keyCount;
    private boolean updateExisting;
    /**
     * Records that reached the lookup so far, published as the progress position.
     */
    private int position;
    /**
     * True from a record's start tag to its end tag; nested elements are ignored meanwhile, and
     * subclasses gather text only then.
     */
    protected boolean inRecord;
    /**
     * One attribute value per entry of columns, null where the element lacks that attribute.
     */
    protected String[] rowValues;
    /**
     * Flat column/value pairs, e.g. {"col", "x"}: a record whose value for col equals x, ignoring
     * case, is skipped.
     */
    private String[] skipPairs;

    /**
     * Leaves every field at its default; subclasses that declare no constructor of their own go
     * through this one.
     */
    protected TableImporter() {
    }

    /**
     * Imports the tag elements into contentUri. With keyColumns an existing row is found by those
     * columns only, and updated when updateExisting is set; skipPairs as described in endElement.
     */
    protected TableImporter(Context context, ImportTask task, Uri contentUri, String tag, String[] columns,
            String[] keyColumns, boolean updateExisting, String[] skipPairs) {
        this.context = context;
        this.task = task;
        this.contentUri = contentUri;
        this.tag = tag;
        this.columns = columns;
        // Sized to columns once, so the same array is overwritten for every record.
        this.rowValues = new String[columns.length];
        this.keyColumns = keyColumns;
        this.updateExisting = updateExisting;
        this.skipPairs = skipPairs;
        if (keyColumns != null) {
            keyCount = keyColumns.length;
            keyIndexes = new int[keyCount];
            selectionArgs = new String[keyCount];
            for (int i = 0; i < keyCount; i++) {
                keyIndexes[i] = ColumnUtils.indexOfColumn(columns, keyColumns[i]);
            }
        }
    }
    
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) {
        if(!canceled && !inRecord) {
            // Start of a record reads its column values
            if(tag.equals(localName)) {
                
                inRecord = true;
                for(int i = 0, cc=rowValues.length; i < cc; i++) {
                    // Attributes are read with an empty namespace URI, so only unqualified
                    // attributes match.
                    rowValues[i] = attributes.getValue("", columns[i]);
                }
                startRecord();
            } else {
                // Any other element with a numeric count attribute sets the expected entry count
                // and the progress total; a bad number is ignored.
                String entryCount = attributes.getValue("", "count");
                if(entryCount != null) {
                    try {
                        int count = Integer.parseInt(entryCount);
                        setEntryCount(count);
                        task.publish(1, count);
                    } catch(Exception ex) {
                        // Skip bad entry
                    }
                }
            }
        }
    }
    
    public void startRecord() {
    }
    
    @Override
    public void endElement(String uri, String localName, String name) {
        if(!canceled && inRecord) {
            if(tag.equals(localName)) {
                inRecord = false;
                int cc;
                
                // Read column values that have content
                Vector<Integer> selected = nonNullIndexes(rowValues);
                cc = selected.size();
                String[] contentValues = new String[cc];
                for(int i = 0; i < cc; i++) {
                    contentValues[i] = rowValues[selected.get(i)];
                }
                
                // Skip entries matching list
                if(skipPairs != null) {
                    // A trailing unpaired entry is ignored since the division rounds down; skipped
                    // records count as failures and do not advance the progress position.
                    int pairs = skipPairs.length/2;
                    for(int i = 0; i < pairs; i++) {
                        for(int j = 0; j < cc; j++) {
                            if(columns[selected.get(j)].equalsIgnoreCase(skipPairs[i*2])) {
                                if(contentValues[j].equalsIgnoreCase(skipPairs[i*2+1])) {
                                    // Skip entry
                                    countFailure();
                                    return;
                                }
                            }
                        }
                    }
                }
                
                // Check if entry already exists
                Cursor cursor;
                if(keyColumns != null) {
                    for(int i = 0; i < keyCount; i++) {
                        // Every key column needs a value; a record missing any of them counts as a
                        // failure and is not written.
                        if(rowValues[keyIndexes[i]] != null) {
                            selectionArgs[i] = rowValues[keyIndexes[i]];
                        } else {
                            // Skip entry
                            countFailure();
                            return;
                        }
                    }
                    cursor = context.getContentResolver().query(
                            contentUri, 
                            null, 
                            buildKeyWhere(keyColumns),  
                            selectionArgs, 
                            null);
                } else {
                    // Matches on all non-null values, e.g. "a=? and c=?" with [x, z]; with no
                    // values the where is null and the args empty, so any row in the table counts
                    // as a match.
                    cursor = context.getContentResolver().query(
                            contentUri, 
                            null, 
                            buildWhere(columns, selected),  
                            contentValues, 
                            null);
                }
                
                // Fill in values
                ContentValues values = new ContentValues();
                for(int i = 0; i < cc; i++) {
                    values.put(columns[selected.get(i)], contentValues[i]);
                }
                // Called after the column values are in place, so a subclass can add or replace
                // entries.
                fillValues(values);
                
                // Update existing or write new value
                if(!cursor.moveToFirst()) {
                    insertRecord(values);
                } else if(updateExisting){
                    updateRecord(values, selectionArgs);
                } else {
                    countFailure();
                }
                cursor.close();
                // Progress advances for every record that reaches the lookup, whether it was
                // inserted, updated or refused.
                task.publish(2, ++position);
            }
        }
    }

    /**
     * Overridable: VcardImporter writes the record to a file here instead of the provider.
     */
    public void insertRecord(ContentValues values) {
        context.getContentResolver().insert(contentUri, values);
    }

    public void updateRecord(ContentValues values, String[] selectionArgs) {
        context.getContentResolver().update(contentUri, values, buildKeyWhere(keyColumns), selectionArgs);
    }

    public void fillValues(ContentValues values) {
    }
    
    /**
     * Builds "col=?" terms joined by " and " for the given indexes; null when there are none.
     */
    private static String buildWhere(String[] columns, Vector<Integer> indexes) {
        String where = null;
        int cc = indexes.size();
        if(cc > 0) {
            StringBuilder whereBuilder = new StringBuilder(columns[indexes.get(0)]);
            whereBuilder.append("=?");
            for(int i = 1; i < cc; i++) {
                whereBuilder.append(" and ");
                whereBuilder.append(columns[indexes.get(i)]);
                whereBuilder.append("=?");
            }
            where = whereBuilder.toString();
        }
        return where;
    }
    
    /**
     * E.g. [a, b] gives "a=? and b=?"; an empty array gives null.
     */
    private static String buildKeyWhere(String[] keyColumns) {
        String where = null;
        int cc = keyColumns.length;
        if(cc > 0) {
            StringBuilder whereBuilder = new StringBuilder(keyColumns[0]);
            whereBuilder.append("=?");
            for(int i = 1; i < cc; i++) {
                whereBuilder.append(" and ");
                whereBuilder.append(keyColumns[i]);
                whereBuilder.append("=?");
            }
            where = whereBuilder.toString();
        }
        return where;
    }
    
    /**
     * Null input yields an empty list; indexes come out in ascending order.
     */
    private static Vector<Integer> nonNullIndexes(String[] values) {
        int count = values != null ? values.length : 0;
        Vector<Integer> result = new Vector<Integer>(count);
        for(int i = 0; i < count; i++) {
            if(values[i] != null) {
                result.add(i);
            }
        }
        return result;
    }
}
