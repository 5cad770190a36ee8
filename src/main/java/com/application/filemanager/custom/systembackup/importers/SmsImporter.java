package com.application.filemanager.custom.systembackup.importers;

import android.content.ContentValues;
import android.net.Uri;

public class SmsImporter extends TableImporter {
    private StringBuilder textBuffer;
    private final static Uri CONVERSATIONS_URI = Uri.parse("content://sms/conversations/-1");

    @Override
    public void endDocument() {
        // Runs after all records are inserted and deletes through the conversations URI ending in
        // -1. super.endDocument is not called here.
        context.getContentResolver().delete(CONVERSATIONS_URI, null, null);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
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
