/*
 * Stands in for the Android host under Robolectric: the telephony SMS provider (content://sms),
 * which Robolectric lacks. An in-memory table keeps the messages that are inserted; a message
 * gets an _id, its date (now) if none is given, and the thread of its address.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class SmsProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://sms");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, type INTEGER DEFAULT 1,"
                + " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, body TEXT, service_center TEXT,"
                + " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("sms", projection, DatabaseUtils.concatenateWhere(where(uri), selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        if (!row.containsKey("thread_id")) {
            // A thread is found by the exact address text. Android assigns threads through its
            // table of canonical addresses, so differently written forms of one number can share a
            // thread there but get separate threads here.
            row.put("thread_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT thread_id FROM sms"
                    + " WHERE address=?), (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))",
                    new String[]{String.valueOf(row.getAsString("address"))}));
        }
        long id = db.insert("sms", null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("sms", values, DatabaseUtils.concatenateWhere(where(uri), selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("sms", DatabaseUtils.concatenateWhere(where(uri), selection), selectionArgs);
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
        return uri.getPathSegments().size() == 1 ? "vnd.android.cursor.item/sms" : "vnd.android.cursor.dir/sms";
    }

    /**
     * content://sms (all), content://sms/&lt;id&gt; and content://sms/conversations/&lt;thread id&gt;.
     */
    private static String where(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        } else if (segments.size() == 1) {
            return "_id=" + Long.parseLong(segments.get(0));
        } else if (segments.size() == 2 && "conversations".equals(segments.get(0))) {
            return "thread_id=" + Long.parseLong(segments.get(1));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
