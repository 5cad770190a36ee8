/*
 * Collects contact vCards from a backup into one .vcf file instead of writing them to a provider.
 * startDocument loads the vCards VcardSource already holds into a set of normalized keys and opens
 * the output file. Each contact record gathers its element text. When the superclass finds no
 * provider row with the same data value, insertRecord appends that text unless its key is already
 * in the set. endDocument closes the file and either opens it in a vCard viewer or deletes it.
 */
package com.application.filemanager.custom.systembackup.importers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.application.filemanager.custom.systembackup.tasks.ContactExporter;
import com.application.filemanager.custom.systembackup.tasks.VcardSource;
import com.application.filemanager.folders.MainActivity;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Only writes new vCards, doesn't overwrite existing.
 */
public class VcardImporter extends TableImporter {
    public static final String NAME = ContactExporter.NAME;
    public static final int NAMEID = R.string.contacts;

    private StringBuilder textBuffer;
    private File outputFile;
    private FileOutputStream output;
    /**
     * Normalized keys of vCards already present plus those written during this parse, so each card
     * is written at most once.
     */
    private Set<String> seenKeys;
    /**
     * Set once any record reaches the file; decides between opening and deleting it.
     */
    private boolean wroteRecords;

    /**
     * Reads the "contact" records; those whose lookup key is no longer in the contacts go to
     * contacts.vcf in the backup folder.
     */
    public VcardImporter(Context context, ImportTask task) {
        super(context, task, VcardSource.CONTENT_URI, "contact", new String[] { VcardSource.DATA_COLUMN }, null, false,
                null);
        outputFile = new File(MainActivity.backupDirectory, NAME + ".vcf");
    }
    
    @Override
    public void startDocument() throws SAXException {
        seenKeys = new HashSet<String>();
        
        Cursor cursor = context.getContentResolver().query(
                VcardSource.CONTENT_URI,
                new String[] { VcardSource.DATA_COLUMN }, null, null, null);
        while(cursor.moveToNext()) {
            try {
                // Line endings are unified to \n before normalizing; a row whose bytes can't be
                // read is left out of the set.
                String key = new String(VcardSource.readBytes(context, cursor.getString(0)))
                    .replace("\r\n", "\n").trim();
                seenKeys.add(normalizeKey(key));
            } catch(IOException e) {
                // Skip bad entry
            }
        }
        cursor.close();
        
        try {
            // Opened with append false, so an earlier file of the same name is overwritten.
            output = new FileOutputStream(outputFile, false);
        } catch(FileNotFoundException e) {
            // Without the output there is nothing to hand over, so the import fails with the reason
            throw new SAXException(e.getMessage(), e);
        }
        
        super.startDocument();
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        if(inRecord) {
            textBuffer.append(ch, start, length);
        }
    }
    
    @Override
    public void startRecord() {
        textBuffer = new StringBuilder();
    }
    
    @Override
    public void insertRecord(ContentValues cv) {
        String key = textBuffer.toString().trim();
        String normalizedKey = normalizeKey(key);
        
        // Write key and store it
        if(!seenKeys.contains(normalizedKey)) {
            try {
                // Each card is preceded by a newline, which keeps cards on separate lines.
                output.write('\n');
                output.write(key.getBytes());
                wroteRecords = true;
            } catch(IOException e) {
                countFailure();
            }
        
            // The key is added even when the write failed, so a repeat of this card counts as a
            // failure too.
            seenKeys.add(normalizedKey);
        } else {
            // Key already seen
            countFailure();
        }
    }
    
    @Override
    public void endDocument() throws SAXException {
        try {
            // Closed before the viewer starts, so it sees the complete file.
            output.close();
            
            // Open the file for import if it has records and not canceled
            if(!isCanceled() && wroteRecords) {
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                        Uri.fromFile(outputFile), "text/x-vcard"); 
                context.startActivity(intent);
            } else {
                // A canceled or empty import leaves no file behind.
                outputFile.delete();
            }
        } catch(IOException e) {
            // Ignore
        }
        
        super.endDocument();
    }
    
    @Override
    public boolean requiresFile() {
        // Makes ImportTask ask for confirmation before this import starts, unless the user turned
        // that warning off.
        return true;
    }
    
    private static String normalizeKey(String key) {
        String[] parts = key.split("[\\n]");
        if(parts != null && parts.length > 4) {
            key = new StringBuilder(parts[2])
                .append('\n')
                .append(parts[3])
                .toString().trim();
        }
        return key;
    }
}
