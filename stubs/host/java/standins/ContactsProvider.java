/*
 * Stands in for the Android host under Robolectric: the contacts provider (authority
 * "com.android.contacts"), which Robolectric lacks. An in-memory table keeps contacts (display
 * name and phone number); each gets an _id and a lookup key, and
 * Contacts.CONTENT_VCARD_URI/&lt;lookup key&gt; reads as that contact's vCard 3.0.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    /** Column of the phone number given on insert (with display_name). */
    public static final String NUMBER = "number";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
                + " display_name TEXT, number TEXT, has_phone_number INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("contacts", projection, DatabaseUtils.concatenateWhere(where(uri), selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Adds a contact (display_name, number); the lookup key is made from its _id unless given.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri); // throws for URIs this provider does not serve
        ContentValues row = new ContentValues(values);
        row.put("has_phone_number", TextUtils.isEmpty(row.getAsString(NUMBER)) ? 0 : 1);
        long id = db.insert("contacts", null, row);
        if (id < 0) {
            return null;
        }
        if (!row.containsKey(ContactsContract.Contacts.LOOKUP_KEY)) {
            db.execSQL("UPDATE contacts SET lookup=? WHERE _id=?", new Object[]{"0r" + id, id});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("contacts", values, DatabaseUtils.concatenateWhere(where(uri), selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("contacts", DatabaseUtils.concatenateWhere(where(uri), selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** Closes the database; HostStandIns.install() shuts the previous providers down. */
    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return isVcard(uri) ? "text/x-vcard" : ContactsContract.Contacts.CONTENT_TYPE;
    }

    /**
     * The vCard of the contact whose lookup key ends the as_vcard URI, with its length declared.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (!isVcard(uri)) {
            throw new FileNotFoundException("No file at " + uri);
        }
        byte[] card;
        Cursor cursor = db.query("contacts", new String[]{"display_name", NUMBER}, "lookup=?",
                new String[]{uri.getLastPathSegment()}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("No contact " + uri.getLastPathSegment());
            }
            card = vcard(cursor.getString(0), cursor.getString(1)).getBytes(Charset.forName("UTF-8"));
        } finally {
            cursor.close();
        }
        try {
            File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
            OutputStream out = new FileOutputStream(file);
            out.write(card);
            out.close();
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, card.length);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    /** N holds the last word of the name as family name and the rest as given names. */
    private static String vcard(String name, String number) {
        String full = name == null ? "" : name.trim();
        int space = full.lastIndexOf(' ');
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        card.append("N:").append(escape(full.substring(space + 1))).append(';')
                .append(escape(space < 0 ? "" : full.substring(0, space))).append(";;;\r\n");
        card.append("FN:").append(escape(full)).append("\r\n");
        if (!TextUtils.isEmpty(number)) {
            card.append("TEL;TYPE=CELL:").append(number).append("\r\n");
        }
        return card.append("END:VCARD\r\n").toString();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,");
    }

    private static boolean isVcard(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 3 && "contacts".equals(segments.get(0)) && "as_vcard".equals(segments.get(1));
    }

    /** content://com.android.contacts/contacts and .../contacts/&lt;id&gt;. */
    private static String where(Uri uri) {
        // Only the contacts list and single contacts are served. Raw contacts, data, phone lookup
        // and the other paths that Android's contacts provider serves throw here.
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1 && "contacts".equals(segments.get(0))) {
            return null;
        } else if (segments.size() == 2 && "contacts".equals(segments.get(0))) {
            return "_id=" + Long.parseLong(segments.get(1));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
