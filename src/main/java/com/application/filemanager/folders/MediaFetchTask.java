/*
 * Gathers media, document, APK, download and storage-usage listings on a background thread and
 * hands each result to a FetchListener on the UI thread. doInBackground picks one query, or a full
 * sweep, from the integer passed to execute. Each query fills its own list or summary field and
 * returns a result code; publishProgress carries that code to onProgressUpdate, which uses it to
 * choose the field to pass to the listener, with its size as a string. The MediaStore queries
 * share the cursor field, and buildMediaItem reads whatever row that field points at, so a query
 * must assign and advance the cursor before calling it.
 */
package com.application.filemanager.folders;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.application.filemanager.custom.FileItem;
import com.application.filemanager.custom.FileSearcher;
import com.application.filemanager.custom.MediaProjections;
import com.application.filemanager.custom.SearchResultsProvider;
import com.application.fileops.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Params are request codes (only the first is read), progress values are result codes returned by
 * the query methods, and there is no final result.
 */
public class MediaFetchTask extends AsyncTask<Integer, Integer, Void> {

    private FetchListener listener;
    private Context mContext;

    /**
     * Reassigned by each MediaStore query and read by buildMediaItem, so only one query may
     * iterate it at a time; queryAlbumArt and the provider reads use local cursors so they leave
     * its position alone.
     */
    private Cursor cursor;
    /**
     * queryAudio publishes a snapshot each time its list size reaches a multiple of this, e.g. at
     * 50, 100 and 150 tracks.
     */
    private int batchSize = 50;

    //File extensions
    private String[] pdfExtensions = {"pdf"};
    /**
     * Read by index only: txt gives type 6, csv type 7 and xml type 8 in queryTextFiles, so
     * reordering the array changes which type a MIME match gets.
     */
    private String[] textExtensions = {"txt", "csv", "xml"};
    /**
     * zip gives type 9 and rar type 10 in queryArchives.
     */
    private String[] archiveExtensions = {"zip", "rar"};
    /**
     * doc and docx give type 11, ppt and pptx type 12, and xls type 13 in queryOfficeDocs.
     */
    private String[] officeExtensions = {"doc", "docx", "ppt", "pptx", "xls"};

    //Data fetched
    private List<FileItem> allDocuments = new ArrayList<>();
    private List<FileItem> imageList;
    private List<FileItem> audioList;
    // What code 2 hands the listener: a copy at each full batch, then the finished list.
    private volatile List<FileItem> audioBatch;
    private List<FileItem> videoList;
    private List<FileItem> apkList;
    private List<FileItem> officeList;
    private List<FileItem> pdfList;
    private List<FileItem> textList;
    private List<FileItem> archiveList;
    private List<FileItem> downloadList;
    /**
     * Hold the strings built by internalStorageUsage and externalStorageUsage; each stays null
     * until its method sets it.
     */
    private String internalSummary, externalSummary;
    private int whatsappCount;

    //External storage
    private String externalPath;
    /**
     * Index i names the unit for 1024 to the power i, which lets formatSize walk it from the top
     * down.
     */
    private static final String[] sizeUnits = {"Bytes", "Kb", "MB", "GB", "T", "P", "E"};
    /**
     * Evaluated once when the class loads, so every instance measures and scans the same primary
     * storage path.
     */
    private static String storageRoot = Environment.getExternalStorageDirectory().getPath();

    public MediaFetchTask(Context context, FetchListener listener) {
        this.mContext = context;
        this.listener = listener;
        System.out.println("<<<checking FetchData.FetchData() Constructor ");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Integer... fetchType) {
        System.out.println("<<<checking FetchData.FetchData() doInBackground " + fetchType[0]);

        switch (fetchType[0]) {
            case 1:
                publishProgress(queryImages());
                break;
            case 2:
                publishProgress(queryAudio());
                break;
            case 3:
                publishProgress(queryVideos());
                break;
            case 4:
                // Code 4 runs a fresh file-system scan for APKs, while code 14 only reads results
                // already stored in the search provider.
                publishProgress(searchApkFiles(".apk"));
                break;
            case 5:
                publishProgress(queryOfficeDocs());
                break;
            case 6:
                publishProgress(queryTextFiles());
                break;
            case 7:
                // Runs the office and text queries together and publishes once, as code 7, so
                // onProgressUpdate merges them instead of reporting each.
                publishProgress(queryDocumentFiles());
                break;
            case 8:
                publishProgress(queryPdfs());
                break;
            case 9:
                publishProgress(whatsappImages());
                break;
            case 10:
                publishProgress(queryArchives());
                break;
            case 11:
                publishProgress(queryDownloads());
                break;
            case 14:
                publishProgress(queryApkResults());
                break;
            case 102:
                // The two summaries are published separately and arrive as codes 12 and 13.
                publishProgress(internalStorageUsage());
                publishProgress(externalStorageUsage());
                break;
            // The sweep publishes storage first, then media, then files, which is the order the
            // listener sees; the stored APK results go out before searchApkFiles rescans and
            // assigns a new apkList.
            default:
                //Storage
                publishProgress(internalStorageUsage());
                publishProgress(externalStorageUsage());
                //Media
                publishProgress(queryImages());
                publishProgress(queryVideos());
                publishProgress(queryAudio());
                //Files
                publishProgress(queryApkResults());
                publishProgress(queryDocumentFiles());
                publishProgress(queryArchives());
                publishProgress(queryPdfs());
                publishProgress(whatsappImages());
                publishProgress(queryDownloads());
                publishProgress(searchApkFiles(".apk"));
                break;

        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Each query closes its cursor once its rows are read, so this repeats the last close.
        if (cursor != null)
            cursor.close();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        switch (values[0]) {
            case 1:
                listener.onFetchResult(values[0], imageList, String.valueOf(imageList.size()), null);
                break;
            case 2:
                // Reads the volatile field once, so the list passed and the size reported come
                // from the same snapshot.
                List<FileItem> tracks = audioBatch;
                listener.onFetchResult(values[0], tracks, String.valueOf(tracks.size()), null);
                break;
            case 3:
                listener.onFetchResult(values[0], videoList, String.valueOf(videoList.size()), null);
                break;
            case 4:
                listener.onFetchResult(values[0], apkList, String.valueOf(apkList.size()), null);
                break;
            case 5:
                listener.onFetchResult(values[0], officeList, String.valueOf(officeList.size()), null);
                break;
            case 6:
                listener.onFetchResult(values[0], textList, String.valueOf(textList.size()), null);
                break;
            case 7:
                // Appends office items, then text items, to allDocuments, which keeps any earlier
                // contents; textList also goes alone as the extra argument.
                allDocuments.addAll(officeList);
                allDocuments.addAll(textList);
                listener.onFetchResult(values[0], allDocuments, String.valueOf(allDocuments.size()), textList);
                break;
            case 8:
                listener.onFetchResult(values[0], pdfList, String.valueOf(pdfList.size()), null);
                break;
            case 9:
                // WhatsApp yields only a count, so rawData is null.
                listener.onFetchResult(values[0], null, String.valueOf(whatsappCount), null);
                break;
            case 10:
                listener.onFetchResult(values[0], archiveList, String.valueOf(archiveList.size()), null);
                break;
            case 11:
                listener.onFetchResult(values[0], downloadList, String.valueOf(downloadList.size()), null);
                break;
            case 12:
                // No list here; info carries the summary, e.g. "48.00 GB/64.00 GB#75".
                listener.onFetchResult(values[0], null, internalSummary, null);
                break;
            case 13:
                // Same form as the internal summary with the mount path and "@" in front.
                listener.onFetchResult(values[0], null, externalSummary, null);
                break;
            case 14:
                // Stored APK results trigger a callback only when apkList is non-empty.
                if (apkList.size() > 0)
                    listener.onFetchResult(values[0], apkList, String.valueOf(apkList.size()), null);
                break;
            default:
                break;
        }
    }

    /**
     * Lists external images, newest DATE_TAKEN first, as type 1 items with id, name, path and MIME
     * type; size and dates are left unset.
     */
    private int queryImages() {
        imageList = new ArrayList<FileItem>();
        ContentResolver cr = mContext.getContentResolver();
        FileItem mediaInfo;
        cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.IMAGE_PROJECTION,
                null,
                null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        while (cursor.moveToNext()) {
            mediaInfo = new FileItem();
            mediaInfo.setType(1);
            mediaInfo.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
            mediaInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)));
            mediaInfo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
            mediaInfo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
           imageList.add(mediaInfo);

        }
        cursor.close();
        return 1;
    }

    /**
     * Item type 2 differs from the returned code 3: item types and result codes are separate
     * numberings.
     */
    private int queryVideos() {
        videoList = new ArrayList<FileItem>();
        ContentResolver cr = mContext.getContentResolver();
        cursor = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.VIDEO_PROJECTION,
                null,
                null,
                MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
        FileItem mediaInfo;
        while (cursor.moveToNext()) {
            mediaInfo = new FileItem();
            mediaInfo.setType(2);
            mediaInfo.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
            mediaInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)));
            mediaInfo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
            mediaInfo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
            videoList.add(mediaInfo);
        }
        cursor.close();
        return 3;
    }

    /**
     * Lists tracks whose IS_MUSIC is non-zero, newest DATE_ADDED first, as type 3 items, and
     * publishes partial snapshots while reading.
     */
    private int queryAudio() {
        ContentResolver musicResolver = mContext.getContentResolver();
        cursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaProjections.AUDIO_PROJECTION, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        audioList = new ArrayList<FileItem>();
        FileItem mediaInfo;
        while (cursor.moveToNext()) {

            mediaInfo = new FileItem();
            mediaInfo.setType(3);
            mediaInfo.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
            mediaInfo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
            mediaInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
            mediaInfo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            mediaInfo.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
            // MediaStore stores DATE_ADDED in seconds; multiplying by 1000 gives milliseconds, the
            // unit File.lastModified uses in the other queries.
            mediaInfo.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)) * 1000);
            mediaInfo.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)));
            mediaInfo.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            mediaInfo.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
            mediaInfo.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
            mediaInfo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // One extra album query per track; it uses its own cursor, so the shared cursor stays
            // on the current track.
            mediaInfo.setAlbumArt(queryAlbumArt(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))));
            System.out.println("<<<checking MainActivity.fetchData.searchAudio() "+mediaInfo.getAlbumArt());
            audioList.add(mediaInfo);
            // Report partial results every batch
            if (audioList.size() % batchSize == 0) {
                audioBatch = new ArrayList<FileItem>(audioList);
                publishProgress(2);
            }

        }
        cursor.close();
        // The last hand-over is the live list itself, since no adds follow once the loop ends.
        audioBatch = audioList;

        return 2;
    }

    /**
     * Returns the ALBUM_ART value of the album with this id, or null when the cursor is null, no
     * row matches, or the stored value is null.
     */
    private String queryAlbumArt(long album_id) {
        String art;
        ContentResolver musicResolver = mContext.getContentResolver();
        Cursor albumCursor = musicResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?", new String[]{Long.toString(album_id)}, null);
        art = null;
        if (albumCursor != null) {
            if (albumCursor.moveToFirst())
                art = albumCursor.getString(0);
            albumCursor.close();
        }
        return art;

    }

    /**
     * Reads APK names and paths the search provider already holds, newest _id first, without
     * scanning. Unlike searchApkFiles, it keeps only archives that PackageManager can parse.
     */
    private int queryApkResults() {
        String projection[] = new String[]{"NAME", "PATH"};
        Cursor resultCursor = mContext.getContentResolver().query(SearchResultsProvider.CONTENT_URI, projection, null, null, "_id DESC");

        apkList = new ArrayList<FileItem>();
        FileItem mediaInfo;
        while (resultCursor.moveToNext()) {
            mediaInfo = new FileItem();
            mediaInfo.setType(4);
            mediaInfo.setName(resultCursor.getString(0));
            mediaInfo.setPath(resultCursor.getString(1));
            mediaInfo.setMimeType("application/vnd.android.package-archive");

            // Size and date come from the file; a file that no longer exists gives 0 for both.
            mediaInfo.setSize(new File(mediaInfo.getPath()).length());
            mediaInfo.setDateAdded(new File(mediaInfo.getPath()).lastModified());

            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = null;
            // Null means the file could not be read as a package, and its row is dropped.
            pi = pm.getPackageArchiveInfo(resultCursor.getString(1), 0);
            if (pi != null) {
                //<<<<<<<<<<<<<<<<for icons
                pi.applicationInfo.sourceDir = mediaInfo.getPath();
                pi.applicationInfo.publicSourceDir = mediaInfo.getPath();
                mediaInfo.setApplicationInfo(pi.applicationInfo);
                apkList.add(mediaInfo);

            }

        }
        resultCursor.close();

        return 14;
    }

    private int queryDocumentFiles() {
        queryOfficeDocs();
        queryTextFiles();
        // Returns 7, so onProgressUpdate merges both lists; codes 5 and 6 are not published on
        // this path.
        return 7;
    }

    /**
     * Runs one exact-MIME query per office extension against the MediaStore Files table and
     * appends rows in extension order, with no sort order. total only feeds the log.
     */
    private int queryOfficeDocs() {
        ContentResolver cr = mContext.getContentResolver();
        Uri tableUri = MediaStore.Files.getContentUri("external");
        officeList = new ArrayList<FileItem>();
        FileItem mediaInfo;
        int total = 0;

        //MS Office
        String[] projection = MediaProjections.FILE_PROJECTION;
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        // The MIME type comes from MimeTypeMap, so a file matches only if MediaStore recorded
        // exactly that type for it.
        cursor = cr.query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                new String[]{mime.getMimeTypeFromExtension(officeExtensions[0])},
                null);
        total = cursor.getCount();
        while (cursor.moveToNext()) {
            mediaInfo = buildMediaItem(11);
           officeList.add(mediaInfo);
        }
        System.out.println("<<<checking MainActivity.searchText()doc "+cursor.getCount());
        cursor.close();
        cursor = cr.query(
                tableUri,
                projection,
                selection,
                new String[]{mime.getMimeTypeFromExtension(officeExtensions[1])},
                null);
        total = total + cursor.getCount();
        while (cursor.moveToNext()) {
            mediaInfo = buildMediaItem(11);
            officeList.add(mediaInfo);
        }
        System.out.println("<<<checking MainActivity.searchText()docx "+cursor.getCount());
        cursor.close();
        cursor = cr.query(
                tableUri,
                projection,
                selection,
                new String[]{mime.getMimeTypeFromExtension(officeExtensions[2])},
                null);
        total = total + cursor.getCount();
        while (cursor.moveToNext()) {
            // ppt and pptx items get type 12, unlike type 11 for doc and docx above.
            mediaInfo = buildMediaItem(12);
            officeList.add(mediaInfo);
        }
        System.out.println("<<<checking MainActivity.searchText()ppt "+cursor.getCount());
        cursor.close();

        cursor = cr.query(
                tableUri,
                projection,
                selection,
                new String[]{mime.getMimeTypeFromExtension(officeExtensions[3])},
                null);

        total = total + cursor.getCount();
        while (cursor.moveToNext()) {
            mediaInfo = buildMediaItem(12);
            officeList.add(mediaInfo);
        }
        System.out.println("<<<checking MainActivity.searchText()pptx "+cursor.getCount());
        cursor.close();

        cursor = cr.query(
                tableUri,
                projection,
                selection,
                new String[]{mime.getMimeTypeFromExtension(officeExtensions[4])},
                null);

        total = total + cursor.getCount();
        while (cursor.moveToNext()) {
            // xls items get type 13.
            mediaInfo = buildMediaItem(13);
            officeList.add(mediaInfo);
        }
        System.out.println("<<<checking MainActivity.searchText()xls "+cursor.getCount());
        cursor.close();

        System.out.println("<<<checking MainActivity.fetchData.searchDocs()total " + total);

        return 5;
    }

    /**
     * Same pattern as queryOfficeDocs for txt, csv and xml, with item types 6, 7 and 8 and no sort
     * order.
     */
    private int queryTextFiles() {
        ContentResolver cr = mContext.getContentResolver();
        Uri tableUri = MediaStore.Files.getContentUri("external");
        textList = new ArrayList<FileItem>();
        FileItem mediaInfo;
        int total = 0;


        //Plain text, CSV, xml
        String[] projection = MediaProjections.FILE_PROJECTION;
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        cursor = cr.query(
                tableUri,
                projection,
                selection,
                new String[]{mime.getMimeTypeFromExtension(textExtensions[0])},
                null);
        total= cursor.getCount();
        while (cursor.moveToNext()) {

            mediaInfo = buildMediaItem(6);
            textList.add(mediaInfo);
        }
        System.out.println("<<<checking MainActivity.searchText()plain "+cursor.getCount());
        cursor.close();
        cursor = cr.query(
                tableUri,
                projection,
                selection,
                new String[]{mime.getMimeTypeFromExtension(textExtensions[1])},
                null);

        total=total+ cursor.getCount();
        while (cursor.moveToNext()) {

            mediaInfo = buildMediaItem(7);
            textList.add(mediaInfo);
        }
        System.out.println("<<<checking MainActivity.searchText()csv "+cursor.getCount());
        cursor.close();
        cursor = cr.query(
                tableUri,
                projection,
                selection,
                new String[]{mime.getMimeTypeFromExtension(textExtensions[2])},
                null);

        total= total+cursor.getCount();
        while (cursor.moveToNext()) {

            mediaInfo = buildMediaItem(8);
            textList.add(mediaInfo);
        }

        System.out.println("<<<checking MainActivity.searchText()xml "+cursor.getCount());
        cursor.close();

        System.out.println("<<<checking MainActivity.fetchData.searchText()total " + total);

        return 6;
    }

    /**
     * Each query sorts newest first, but the list holds all zips before all rars, so the combined
     * list is not newest first.
     */
    private int queryArchives() {
        ContentResolver cr = mContext.getContentResolver();
        Uri tableUri = MediaStore.Files.getContentUri("external");
        String[] mProjection = MediaProjections.FILE_PROJECTION;
        String mSelection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        archiveList = new ArrayList<FileItem>();
        String mSortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        cursor = cr.query(
                tableUri,
                mProjection,
                mSelection,
                new String[]{mime.getMimeTypeFromExtension(archiveExtensions[0])},
                mSortOrder);
        System.out.println("<<<checking MainActivity.searchArchives()zip " + cursor.getCount());
        int total = cursor.getCount();
        while (cursor.moveToNext()) {
            archiveList.add(buildMediaItem(9));
        }
        cursor.close();

        cursor = cr.query(
                tableUri,
                mProjection,
                mSelection,
                new String[]{mime.getMimeTypeFromExtension(archiveExtensions[1])},
                mSortOrder);

        System.out.println("<<<checking MainActivity.searchArchives()rar " + cursor.getCount());

        total = total + cursor.getCount();
        while (cursor.moveToNext()) {
            archiveList.add(buildMediaItem(10));
        }
        cursor.close();
        System.out.println("<<<checking MainActivity.fetchData.searchArchives()total " + total);

        return 10;
    }

    /**
     * Lists files whose MIME type matches pdf, newest DATE_ADDED first, as type 5 items.
     */
    private int queryPdfs() {
        pdfList = new ArrayList<FileItem>();
        String[] projection = MediaProjections.FILE_PROJECTION;
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";

        String[] selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(pdfExtensions[0])};
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

        cursor = mContext.getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                selectionArgs,
                sortOrder);
        while (cursor.moveToNext()) {
            pdfList.add(buildMediaItem(5));
        }
        cursor.close();
        return 8;
    }

    /**
     * Reads the current row of the shared cursor, so it is only valid inside a query's moveToNext
     * loop. The projection must include TITLE, DATA, SIZE, DATE_ADDED, DATE_MODIFIED and
     * MIME_TYPE, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private FileItem buildMediaItem(int type) {
        FileItem mediaInfo = new FileItem();
        mediaInfo.setType(type);
        mediaInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
        mediaInfo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
        mediaInfo.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
        // Seconds to milliseconds, as in queryAudio.
        mediaInfo.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000);
        mediaInfo.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)));
        mediaInfo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
        System.out.println("<<<checking MainActivity.fetchData.getFileMediaData() " + mediaInfo.getName());

        return mediaInfo;
    }

    /**
     * Lists the direct entries of the public Downloads folder, subfolders included, without
     * recursing. A null listFiles result leaves the list empty; any exception ends the loop early
     * and keeps the items added so far.
     */
    private int queryDownloads() {
        File folder;
        FileItem mediaInfo;
        downloadList = new ArrayList<FileItem>();
        try {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File f = new File(folder.getAbsolutePath().toString());
            File[] files = f.listFiles();
            if (files != null)
                for (int i = 0; i < files.length; i++) {
                    mediaInfo = new FileItem();
                    // The type comes from FileUtils; only type 4, the APK type used elsewhere,
                    // gets package info below.
                    int type = FileUtils.getFileType(files[i]);
                    mediaInfo.setType(type);
                    mediaInfo.setPath(files[i].getAbsolutePath());
                    mediaInfo.setName(files[i].getName());
                    mediaInfo.setMimeType(FileUtils.getMimeType(new File(mediaInfo.getPath())));
                    mediaInfo.setSize(new File(mediaInfo.getPath()).length());
                    // lastModified is already in milliseconds, so no factor is applied.
                    mediaInfo.setDateAdded(new File(mediaInfo.getPath()).lastModified());
                    //<<<<<<<<<<<<<<<<for icons
                    if (type == 4) {
                        PackageManager pm = mContext.getPackageManager();
                        PackageInfo pi = null;

                        pi = pm.getPackageArchiveInfo(mediaInfo.getPath(), 0);
                        if (pi != null) {
                            pi.applicationInfo.sourceDir = mediaInfo.getPath();
                            pi.applicationInfo.publicSourceDir = mediaInfo.getPath();
                            mediaInfo.setApplicationInfo(pi.applicationInfo);
                        }
                    }
                    downloadList.add(mediaInfo);

                }
        } catch (Exception e) {

        }

        return 11;

    }

    /**
     * Builds "used/total#percent" for storageRoot. Example: 64 GiB total and 16 GiB free give used
     * 48 GiB and "48.00 GB/64.00 GB#75".
     */
    private int internalStorageUsage() {
        File path = new File(storageRoot);
        long totalSpace, freeSpace, used;
        totalSpace = path.getTotalSpace();
        freeSpace = path.getFreeSpace();
        used = totalSpace - freeSpace;

        internalSummary = formatSize(used) + "/" + formatSize(totalSpace);

        // Float division, truncated to int by the cast. When totalSpace is 0, 0/0f is NaN and the
        // cast yields 0, so the summary reads "0/0#0".
        float percentage = (used / (float) totalSpace) * 100;
        System.out.println("<<<checking MainActivity.fetchData.searchInternal() " + String.valueOf((int) percentage));

        // Format: "used/total#percent"
        internalSummary = internalSummary + "#" + String.valueOf((int) percentage);


        return 12;
    }

    /**
     * Picks an external mount point and writes "path@used/total#percent" to externalSummary. If no
     * existing path is found, or any exception occurs, externalSummary is left unchanged, which is
     * null on a first run.
     */
    private int externalStorageUsage() {

        try {
            HashSet<String> mounts = getMountPoints();
            Object[] paths = mounts.toArray();

            // Keeps the last mount point found
            for (int i = 0; i < getMountPoints().size(); i++) {
                // HashSet iteration order is unspecified, so with several mounts the one kept here
                // does not follow the order of the mount output.
                externalPath = (String) paths[i];

                System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + i + " " + externalPath);

            }

            if (externalPath != null) {
                File path = new File(externalPath);
                if (!path.exists()) {
                    // Fallback for a missing mount point; if SECONDARY_STORAGE is unset, path
                    // still refers to the missing directory and the exists check below fails.
                    externalPath = System.getenv("SECONDARY_STORAGE");
                    System.out.println("<<<checking FetchData.searchExternal() exists " + externalPath);
                    if (externalPath != null)
                        path = new File(externalPath);
                }
                if (path != null)
                    if (path.exists()) {
                        System.out.println("<<<checking FetchData.searchExternal() exists");
                        long totalSpace, freeSpace, used;
                        totalSpace = path.getTotalSpace();
                        freeSpace = path.getFreeSpace();
                        used = totalSpace - freeSpace;

                        externalSummary = formatSize(used) + "/" + formatSize(totalSpace);

                        float percentage = (used / (float) totalSpace) * 100;
                        System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + String.valueOf((int) percentage));

                        // Format: "path@used/total#percent"
                        externalSummary = externalSummary + "#" + String.valueOf((int) percentage);
                        externalSummary = externalPath + "@" + externalSummary;

                    }


            }
        } catch (Exception e) {

        }

        return 13;
    }

    /**
     * Counts the direct entries of the WhatsApp Images folder, files and subfolders alike.
     * Example: 120 entries including Sent give 119. A missing or unreadable folder leaves
     * whatsappCount at its previous value.
     */
    private int whatsappImages() {
        String whatsappPath = FileUtils.getWhatsAppPath() + "/Media/WhatsApp Images/";
        String sentPath = whatsappPath + "Sent";
        File whatsappDirectory;
        File sentDirectory;
        System.out.println("<<<checking MainActivity.searchWhatsapp() " + whatsappPath);
        whatsappDirectory = new File(whatsappPath);
        if (whatsappDirectory != null && whatsappDirectory.exists() && whatsappDirectory.listFiles() != null) {
            System.out.println("<<<checking MainActivity.fetchData.searchWhatsapp() " + whatsappDirectory.listFiles().length);
            whatsappCount = whatsappDirectory.listFiles().length;
            sentDirectory = new File(sentPath);
            // The "Sent" folder is not an image
            if (sentDirectory != null && sentDirectory.exists()) {
                whatsappCount = whatsappCount - 1;
            }
        }
        return 9;
    }

    /**
     * Picks the largest unit whose power of 1024 the size strictly exceeds. 1536 gives "1.50 Kb";
     * exactly 1024 does not exceed 1024^1, so it gives "1024.00 Bytes"; 0 and 1 exceed no power
     * and come back as plain "0" and "1".
     */
    public String formatSize(long size) {
        String formattedSize;
        int exponent = sizeUnits.length - 1;
        for (int i = exponent; i >= 0; i--) {
            double factor = Math.pow(1024, i);
            if (size > factor) {
                // Two decimals with a minimum width of 3; the decimal separator follows the
                // default locale, e.g. a comma in some locales.
                formattedSize = String.format(Locale.getDefault(), "%3.2f %s", size / factor, sizeUnits[i]);
                return formattedSize;
            }
        }
        formattedSize = Long.toString(size);
        return formattedSize;
    }

    /**
     * Runs the mount command and returns mount targets from lines that mention vold, one of the
     * listed filesystems and rw, ignoring case and skipping lines with asec. The set drops
     * duplicates; if the command fails, the output stays empty and so does the set.
     */
    public static HashSet<String> getMountPoints() {

        HashSet<String> out = new HashSet<String>();
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String output = "";
        try {
            Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            process.waitFor();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Each chunk of up to 1024 bytes is decoded separately with the platform default
                // charset.
                output = output + new String(buffer, 0, read);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // parse output
        final String[] lines = output.split("\n");
        for (String line : lines) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    // Example: "/dev/block/vold/179:65 /mnt/media_rw/sdcard1 vfat rw 0 0" yields
                    // only "/mnt/media_rw/sdcard1", because the device token contains vold and the
                    // other tokens do not start with "/".
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Scans storage for files with the given extension through FileSearcher, which is pointed at
     * the search provider, then reads that provider back as queryApkResults does. Unlike that
     * method, it keeps every row and leaves applicationInfo unset when an archive does not parse.
     */
    private int searchApkFiles(String extension) {
        FileSearcher searcher = new FileSearcher(mContext);
        searcher.setContentUri(SearchResultsProvider.CONTENT_URI);
        searcher.setExtension(extension);

        File rootFolder;
        // Falls back to the file-system root when no storage path was available at class load.
        if (storageRoot != null)
            rootFolder = new File(storageRoot);
        else
            rootFolder = new File("/");

        // Clearing comes before the root is set and the scan runs; the provider is queried only
        // after searchFolder returns, on this background thread.
        searcher.clear();
        searcher.setRoot(rootFolder);
        searcher.searchFolder(rootFolder);

        String projection[] = new String[]{"NAME", "PATH"};
        Cursor resultCursor = mContext.getContentResolver().query(SearchResultsProvider.CONTENT_URI, projection, null, null, "_id DESC");

        apkList = new ArrayList<FileItem>();
        FileItem mediaInfo;
        while (resultCursor.moveToNext()) {
            mediaInfo = new FileItem();
            mediaInfo.setType(4);
            mediaInfo.setName(resultCursor.getString(0));
            mediaInfo.setPath(resultCursor.getString(1));
            mediaInfo.setMimeType("application/vnd.android.package-archive");
            mediaInfo.setSize(new File(mediaInfo.getPath()).length());
            mediaInfo.setDateAdded(new File(mediaInfo.getPath()).lastModified());
            //<<<<<<<<<<<<<<<<for icons
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = null;

            pi = pm.getPackageArchiveInfo(resultCursor.getString(1), 0);

            if (pi != null) {
                pi.applicationInfo.sourceDir = mediaInfo.getPath();
                pi.applicationInfo.publicSourceDir = mediaInfo.getPath();
                mediaInfo.setApplicationInfo(pi.applicationInfo);
            }
            // Added whether or not parsing succeeded, so this list can hold more entries than
            // queryApkResults returns for the same provider rows.
            apkList.add(mediaInfo);

        }
        resultCursor.close();

        return 4;
    }

}
