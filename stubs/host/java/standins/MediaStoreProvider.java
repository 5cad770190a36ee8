/*
 * Stands in for the Android host under Robolectric: the system's media provider (authority
 * "media"), which Robolectric lacks in a form this app can use. One in-memory "files" table holds
 * a row per file and folder; the images, audio and video URIs are that table filtered by
 * media_type, as on a device, and audio albums have their own table. scan(File) fills it the way
 * the media scanner does, from the files on disk.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    /** media_type values: 1 image, 2 audio, 3 video; 0 for everything else. */
    private static final List<String> TYPES = Arrays.asList("images", "audio", "video");
    private static final String[] ALBUM_ART = {"AlbumArt.jpg", "albumart.jpg", "cover.jpg", "folder.jpg"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, artist TEXT,"
                + " album TEXT, album_id INTEGER, is_music INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE,"
                + " album_art TEXT)");
        return true;
    }

    /**
     * Clears the media rows and indexes every file and folder below root.
     */
    public void scan(File root) {
        // Every scan drops all rows before walking the tree, and AUTOINCREMENT never reuses ids,
        // so a file gets a new _id on each scan. The device's scanner updates the rows of files it
        // already knows.
        db.delete("files", null, null);
        db.delete("albums", null, null);
        walk(root);
        getContext().getContentResolver().notifyChange(Uri.parse("content://media/"), null);
    }

    private void walk(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            db.insertWithOnConflict("files", null, describe(child), SQLiteDatabase.CONFLICT_REPLACE);
            if (child.isDirectory()) {
                walk(child);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri);
        Cursor cursor = db.query(target.table, projection, DatabaseUtils.concatenateWhere(target.where, selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * A row given with _data gets the columns the scanner would read from that file; the given
     * values win.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = new Target(uri);
        ContentValues row = withFileColumns(target, values);
        if (target.type > 0) {
            row.put("media_type", target.type);
        }
        long id = db.insertWithOnConflict(target.table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * A new _data (a rename or move) refreshes the columns that come from the file.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        String to = values.getAsString(MediaStore.MediaColumns.DATA);
        if (to != null && new File(to).isDirectory()) {
            moveChildren(target, selection, selectionArgs, to);
        }
        int count = db.update(target.table, withFileColumns(target, values), DatabaseUtils.concatenateWhere(target.where, selection),
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** As the system's provider does, a folder's new path carries over to the rows below it. */
    private void moveChildren(Target target, String selection, String[] selectionArgs, String to) {
        Cursor folders = db.query(target.table, new String[]{"_data"}, DatabaseUtils.concatenateWhere(target.where, selection), selectionArgs,
                null, null, null);
        try {
            while (folders.moveToNext()) {
                String from = folders.getString(0);
                Cursor children = db.query("files", new String[]{"_data"}, "_data LIKE ?", new String[]{from + "/%"},
                        null, null, null);
                try {
                    while (children.moveToNext()) {
                        String child = children.getString(0);
                        db.update("files", describe(new File(to + child.substring(from.length()))), "_data=?",
                                new String[]{child});
                    }
                } finally {
                    children.close();
                }
            }
        } finally {
            folders.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        int count = db.delete(target.table, DatabaseUtils.concatenateWhere(target.where, selection), selectionArgs);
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
        // Always null here, while Android's media provider reports a MIME type for its media URIs.
        return null;
    }

    private ContentValues withFileColumns(Target target, ContentValues values) {
        if (!"files".equals(target.table) || values.getAsString(MediaStore.MediaColumns.DATA) == null) {
            return values;
        }
        ContentValues row = describe(new File(values.getAsString(MediaStore.MediaColumns.DATA)));
        row.putAll(values);
        return row;
    }

    /**
     * The row the media scanner writes for a file: names from the path, mime type from the
     * extension, bucket = the parent folder, size and dates from the file (dates in seconds,
     * datetaken in milliseconds), and for audio and video what the file's metadata tells.
     */
    private ContentValues describe(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = file.isDirectory() || dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        String major = mime == null ? "" : mime.substring(0, mime.indexOf('/'));
        int type = isNoMedia(file) ? FileColumns.MEDIA_TYPE_NONE
                : major.equals("image") ? FileColumns.MEDIA_TYPE_IMAGE
                : major.equals("audio") ? FileColumns.MEDIA_TYPE_AUDIO
                : major.equals("video") ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_NONE;
        File parent = file.getAbsoluteFile().getParentFile();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        row.put("mime_type", mime);
        row.put("media_type", type);
        row.put("_size", file.isDirectory() ? 0 : file.length());
        // Here date_added is taken from the file's modification time. On a device it records when
        // the item entered the media store.
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("datetaken", file.lastModified());
        row.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", parent.getName());
        if (type == FileColumns.MEDIA_TYPE_AUDIO || type == FileColumns.MEDIA_TYPE_VIDEO) {
            String[] meta = readMetadata(file);
            row.put("duration", meta[0] != null ? Long.parseLong(meta[0]) : 0);
            row.put("artist", meta[1] != null ? meta[1] : MediaStore.UNKNOWN_STRING);
            row.put("album", meta[2] != null ? meta[2] : parent.getName());
        }
        if (type == FileColumns.MEDIA_TYPE_AUDIO) {
            String path = file.getAbsolutePath().toLowerCase(Locale.ROOT);
            row.put("album_id", albumId(row.getAsString("album"), parent));
            row.put("is_music", path.contains("/ringtones/") || path.contains("/notifications/")
                    || path.contains("/alarms/") ? 0 : 1);
        }
        return row;
    }

    /** Hidden paths and folders below a .nomedia file stay out of the media tables, as on a device. */
    private static boolean isNoMedia(File file) {
        for (File path = file.getAbsoluteFile(); path.getParentFile() != null; path = path.getParentFile()) {
            if (path.getName().startsWith(".") || new File(path.getParentFile(), ".nomedia").exists()) {
                return true;
            }
        }
        return false;
    }

    /** Duration (ms), artist and album as the file's metadata gives them, each null if absent. */
    private static String[] readMetadata(File file) {
        String[] meta = new String[3];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            meta[0] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            meta[1] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            meta[2] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            retriever.release();
        } catch (Exception e) {
            // Unreadable media keeps the defaults, as the scanner does.
        }
        return meta;
    }

    /** The album's row id, adding the album (with a cover image from its folder, if any). */
    private long albumId(String album, File folder) {
        Cursor cursor = db.query("albums", new String[]{"_id"}, "album=?", new String[]{album}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues row = new ContentValues();
        row.put("album", album);
        for (String art : ALBUM_ART) {
            if (new File(folder, art).isFile()) {
                row.put("album_art", new File(folder, art).getAbsolutePath());
                break;
            }
        }
        return db.insert("albums", null, row);
    }

    /**
     * The rows a URI names: content://media/&lt;volume&gt;/file[/id],
     * .../{images,audio,video}/media[/id] and .../audio/albums[/id].
     */
    private static final class Target {
        String table = "files";
        String where;
        int type;

        /**
         * The volume segment (external, internal and so on) is never checked, so every volume
         * reads the same tables, unlike Android's provider, which keeps its volumes apart.
         * Thumbnails, artists, genres, playlists and other paths that Android serves throw here.
         */
        Target(Uri uri) {
            List<String> segments = uri.getPathSegments();
            type = segments.size() > 2 ? TYPES.indexOf(segments.get(1)) + 1 : 0;
            int idAt = 2;
            if (type == FileColumns.MEDIA_TYPE_AUDIO && "albums".equals(segments.get(2))) {
                table = "albums";
                type = 0;
                idAt = 3;
            } else if (type > 0 && "media".equals(segments.get(2))) {
                where = "media_type=" + type;
                idAt = 3;
            } else if (segments.size() < 2 || !"file".equals(segments.get(1))) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            if (segments.size() > idAt) {
                where = DatabaseUtils.concatenateWhere(where, "_id=" + Long.parseLong(segments.get(idAt)));
            }
        }
    }
}
