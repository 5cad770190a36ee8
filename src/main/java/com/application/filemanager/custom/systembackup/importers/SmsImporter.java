/*
 * Restores SMS messages as a TableImporter over MainActivity.smsUri, taking each message's columns
 * from its attributes and its body from the element's text. The text is gathered in characters()
 * between startRecord() and the record's end tag. fillValues() then adds it as the body just
 * before the row is written.
 */
package com.application.filemanager.custom.systembackup.importers;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.application.filemanager.custom.systembackup.ColumnUtils;
import com.application.filemanager.custom.systembackup.tasks.SmsBodyExporter;
import com.application.filemanager.folders.MainActivity;

import file.filemanagerpro.filemanagefree2018.R;

public class SmsImporter extends TableImporter {
    public static final String NAME = SmsBodyExporter.NAME;
    public static final int NAMEID = R.string.smsmessages;

    private StringBuilder textBuffer;
    private final static Uri CONVERSATIONS_URI = Uri.parse("content://sms/conversations/-1");

    /**
     * Puts the "message" records back into content://sms; a message whose values all match an
     * existing row is skipped.
     */
    public SmsImporter(Context context, ImportTask task) {
        super(context, task, MainActivity.smsUri, "message", allColumns(), null, false, null);
    }

    /**
     * Joins smsColumns followed by smsExtraColumns into one array, e.g. lengths 3 and 2 give 5
     * columns.
     */
    private static String[] allColumns() {
        String[] columns = new String[ColumnUtils.smsColumns.length + ColumnUtils.smsExtraColumns.length];
        System.arraycopy(ColumnUtils.smsColumns, 0, columns, 0, ColumnUtils.smsColumns.length);
        System.arraycopy(ColumnUtils.smsExtraColumns, 0, columns, ColumnUtils.smsColumns.length,
                ColumnUtils.smsExtraColumns.length);
        return columns;
    }

    @Override
    public void endDocument() {
        // Called once the parser reaches the end of the document, including after a cancel, since
        // a canceled handler still receives events.
        context.getContentResolver().delete(CONVERSATIONS_URI, null, null);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        // inRecord keeps text outside message elements out of the body.
        if(inRecord) {
            textBuffer.append(ch, start, length);
        }
    }
    
    @Override
    public void startRecord() {
        // Start text buffer
        textBuffer = new StringBuilder();
    }
    
    @Override
    public void fillValues(ContentValues cv) {
        // Record body (text)
        cv.put("body", textBuffer.toString());
    }
    
}
