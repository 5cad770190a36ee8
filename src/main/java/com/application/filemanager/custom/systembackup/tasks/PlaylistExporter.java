/*
 * Adds to each playlist row, after a newline, one self-closing file element per member, in play
 * order, holding the track's file path. Each member's audio id from the playlist members query is
 * looked up in external audio media. A member whose id has no media row writes nothing. Setting
 * canceled stops the member loop early, and any throwable is rethrown unchecked.
 */
package com.application.filemanager.custom.systembackup.tasks;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Writer;

public class PlaylistExporter extends TableExporter {
    private static final String[] AUDIO_ID_PROJECTION = {MediaStore.Audio.Playlists.Members.AUDIO_ID};

    private static final String[] DATA_PROJECTION = {MediaStore.Audio.Media.DATA};

    private int idColumn = -1;

    /**
     * Writes the file paths of the playlist's items.
     */
    @Override
    public void writeRowExtras(Cursor cursor, Writer writer) {
        try {
            // The _ID index is looked up on the first row and reused for the rows that follow.
            if (idColumn < 0)
                idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
            writer.write('\n');
            long id = cursor.getLong(idColumn);
            Cursor items = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", id), AUDIO_ID_PROJECTION, null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            while (!canceled && items.moveToNext()) {

                        Cursor resolverCursor = context.getContentResolver().query(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DATA_PROJECTION,
                                MediaStore.Audio.Media._ID + "=?", new String[]{items.getString(0)}, null);

                        if (resolverCursor.moveToNext()) {
                            writer.write('<');
                            writer.write("file");
                            writer.write(' ');
                            writer.write(MediaStore.Audio.Media.DATA);
                            writer.write('=');
                            writer.write('"');
                            String url = TextUtils.htmlEncode(resolverCursor.getString(0));
                            writer.write(url);
                            writer.write('"');
                            writer.write('/');
                            writer.write('>');
                        }
                        resolverCursor.close();
            }
            items.close();

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes the cast a no-op, so the original throwable propagates unchanged
        // without a throws declaration.
        throw (T) thrown;
    }

}
