/*
 * Rebuilds playlists from SAX events. A playlist element with a name creates a new MediaStore
 * playlist, unless the lookup by that name finds a row; then the name is reported through
 * addMessage and the element's tracks are ignored. Each track element inside a new playlist is
 * matched to a MediaStore audio row by its data path. It is added as a member with a running play
 * order, unless a member with the same audio id and order already exists. Other elements with a
 * count attribute set the progress total, and each closing playlist element advances the progress
 * position.
 */
package com.application.filemanager.custom.systembackup.importers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import file.filemanagerpro.filemanagefree2018.R;

import org.xml.sax.Attributes;

/**
 * Restores playlists from a backup file.
 */
public class PlaylistImporter extends ImportHandler {
    /**
     * 0 while no playlist is being filled; the track branch runs only when it is non-zero.
     */
    private long playlistId;
    private boolean inPlaylist;
    private boolean inTrack;
    /**
     * Play order for the next track found; reset to 0 at each playlist start.
     */
    private int trackOrder;
    
    private String playlistTag;
    private String trackTag;
    private String[] playlistProjection;
    private String playlistSelection;
    private String trackSelection;
    private String memberSelection;
    private String[] trackProjection;
    private int position;
    
    @Override
    public void endElement(String uri, String localName, String name) {
        if(!canceled) {
            if(localName.equals(playlistTag)) {
                inPlaylist = false;
                // Resetting here lets the next playlist element start fresh; the position advances
                // even for playlists skipped as existing.
                playlistId = 0;
                task.publish(2, ++position);
            } else if(inTrack && localName.equals(trackTag)) {
                inTrack = false;
            }
        }
    }
    
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) {
        if(!canceled) {
            // Handle tags
            if(!inPlaylist && localName.equals(playlistTag)) {
                inPlaylist = true;
                
                // Create new playlist
                String playlistName = attributes.getValue("", "name");
                // A playlist element without a name still sets inPlaylist but creates nothing,
                // leaving playlistId at 0, so its tracks are skipped.
                if(playlistName != null) {
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
                            playlistProjection, 
                            playlistSelection, 
                            new String[] { playlistName }, 
                            null);
                    if(cursor.moveToNext()) {
                        // Report existed playlist
                        addMessage(context.getString(R.string.hint_existed,
                                playlistName));
                        // Clearing the flag makes the track branch ignore this playlist's tracks.
                        inPlaylist = false;
                    } else {
                        // Insert new playlist
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Audio.PlaylistsColumns.NAME, playlistName);
                        Uri playlistUri = context.getContentResolver().insert(
                                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv);
                        // The insert returns the new row's Uri, whose last segment is its id, e.g.
                        // ".../playlists/42" gives 42.
                        playlistId = Long.parseLong(playlistUri.getLastPathSegment());
                    }
                    cursor.close();
                }
                trackOrder = 0;
                
            } else if(!inTrack && localName.equals(trackTag) && inPlaylist && playlistId != 0) {
                // Handle entries
                inTrack = true;
                String data = attributes.getValue("", MediaStore.Audio.AudioColumns.DATA);
                if(data != null) {
                    // Lookup track
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                            trackProjection, 
                            trackSelection, 
                            new String[] { data }, 
                            null);
                    if(cursor.moveToNext()) {
                        // Column 0 of trackProjection is read as the audio id.
                        long audioId = cursor.getLong(0);
                        // Insert new 
                        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri(
                                "external", playlistId);
                        // Looks for a member with the same audio id and play order, so importing
                        // the same file twice adds no duplicate rows.
                        Cursor membersCursor = context.getContentResolver().query(membersUri, 
                                null, 
                                memberSelection, 
                                new String[] { Long.toString(audioId), Integer.toString(trackOrder) }, 
                                null);
                        if(!membersCursor.moveToNext()) {
                            // None found, so write it
                            ContentValues cv = new ContentValues();
                            cv.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
                            cv.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, trackOrder); 
                            context.getContentResolver().insert(membersUri, cv);
                        }
                        // The order advances only for tracks found in MediaStore, so missing
                        // tracks leave no gap: tracks A, B (missing) and C get orders 0 and 1.
                        trackOrder++;
                        membersCursor.close();
                    }
                    cursor.close();
                }
            } else {
                String count = attributes.getValue("", "count");
                if(count != null) {
                    try {
                        // A count that isn't a number is ignored and the progress total is left
                        // unchanged.
                        task.publish(1, Integer.parseInt(count));
                    } catch(Exception e) {
                        
                    }
                }
            }
        }
    }
}
