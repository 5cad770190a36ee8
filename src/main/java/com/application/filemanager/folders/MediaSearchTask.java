/*
 * Runs the category scans of a file manager's home screen on a background thread and shows their
 * totals on the UI thread. doInBackground passes a request code to loadMedia, which runs one scan,
 * or every scan for an unlisted code. Each scan rebuilds a list or storage string on MainActivity
 * and returns a result code, which is published so that updateCounts can write the matching label
 * or storage bar. The media and file scans share the cursor field, and createItemFromCursor reads
 * from it, so it is only called inside a scan's row loop. Request and result codes agree except
 * for request 4, which publishes whatever activity.searchApps returns.
 */
package com.application.filemanager.folders;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.application.filemanager.custom.FileItem;
import com.application.filemanager.custom.MediaProjections;
import com.application.filemanager.custom.SearchResultsProvider;
import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;

public class MediaSearchTask extends AsyncTask {
    /**
     * Each query overwrites this field and closes it once its rows are read, so releaseCursor only
     * repeats the last close. createItemFromCursor reads its current row.
     */
    private Cursor cursor;
    /**
     * Serves as the source of the content resolver and package manager, and as the holder of every
     * result list, count and storage string that the scans fill in and updateCounts reads.
     */
    final MainActivity activity;

    public MediaSearchTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the array given to execute to be an Integer[] itself. Only its first
        // element is used, as the request code.
        return this.loadMedia((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
       // loadMedia always returns null, so the result carries nothing. This callback only releases
       // the shared cursor.
       this.releaseCursor((Void)result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // Runs on the UI thread once for each publishProgress call, so labels change one by one as
        // the scans finish.
        this.updateCounts((Integer[]) values);
    }

    // Each search publishes its category code so that the matching counter gets refreshed.
    protected Void loadMedia(Integer... category) {
        // Request codes differ from the item type codes set on FileItem. For example, request 3
        // runs the video scan, but video items get type 2.
        switch (category[0]) {
            case 1:
                publishProgress(new Integer[]{queryImages()});
                break;
            case 2:
                publishProgress(new Integer[]{queryAudio()});
                break;
            case 3:
                publishProgress(new Integer[]{queryVideos()});
                break;

            case 4:
                publishProgress(new Integer[]{activity.searchApps(".apk")});
                break;

            case 5:
                publishProgress(new Integer[]{queryFiles()});
                break;

            case 6:
                publishProgress(new Integer[]{searchPdfs()});
                break;

            case 7:
                publishProgress(new Integer[]{searchWhatsapp()});
                break;
            case 8:
                publishProgress(new Integer[]{searchArchives()});
                break;

            case 9:
                publishProgress(new Integer[]{searchDownloads()});
                break;

            case 12:
                publishProgress(new Integer[]{queryApks()});
                break;

            case 102:
                publishProgress(new Integer[]{searchExternalStorage()});
                break;

            default:
                // Storage figures come first so the storage bars fill before the slower media and
                // file scans. Twelve results are published in this order, and each label changes
                // as its own scan finishes.
                publishProgress(new Integer[]{searchInternalStorage()});
                publishProgress(new Integer[]{searchExternalStorage()});
                publishProgress(new Integer[]{queryImages()});
                publishProgress(new Integer[]{queryVideos()});
                publishProgress(new Integer[]{queryAudio()});
                publishProgress(new Integer[]{queryApks()});
                publishProgress(new Integer[]{queryFiles()});
                publishProgress(new Integer[]{searchArchives()});
                publishProgress(new Integer[]{searchPdfs()});
                publishProgress(new Integer[]{searchWhatsapp()});
                publishProgress(new Integer[]{searchDownloads()});
                publishProgress(new Integer[]{activity.searchApps(".apk")});
                break;

        }
        return null;
    }

    protected void releaseCursor(Void result) {
        // The cursor may already be closed by the last scan. Closing a closed Android cursor has
        // no effect.
        super.onPostExecute(result);
        if (cursor != null) {
            cursor.close();
        }
    }

    protected void updateCounts(Integer... progress) {
        super.onProgressUpdate(progress);
        // The switch is keyed on result codes, not request codes, so codes 10, 11 and 12 here come
        // only from the storage and APK scans.
        switch (progress[0]) {
            case 1:
                activity.totalImagesText.setText("(" + activity.imageItems.size() + ")");
                break;
            case 3:
                activity.totalVideosText.setText("(" + activity.videoItems.size() + ")");
                break;
            case 2:
                activity.totalMusicText.setText("(" + activity.musicItems.size() + ")");
                break;
            case 4:
                activity.totalAppsText.setText("(" + activity.appItems.size() + ")");
                break;
            case 5:
                // The documents label adds the office list from searchDocs to the text list from
                // searchText. For example, 4 office files and 3 text files show "(7)".
                int allDocs = activity.documentItems.size() + activity.extraDocItems.size();
                activity.totalDocsText.setText("(" + allDocs + ")");
                break;
            case 6:
                activity.totalPdfsText.setText("(" + activity.pdfItems.size() + ")");
                break;
            case 8:
                activity.totalCompressText.setText("(" + activity.compressedItems.size() + ")");
                break;
            case 7:
                // WhatsApp has no item list, so the count set by searchWhatsapp is shown as it
                // stands.
                activity.totalWhatsappText.setText("(" + activity.whatsappCount + ")");
                break;
            case 9:
                activity.totalDownloadsText.setText("(" + activity.downloadItems.size() + ")");
                break;
            case 10:
                // internalStorageInfo has the form "used/total#percent". For "A/B#75", the label
                // shows "A/B" and the bar animates to 75.
                String internalTotal = activity.internalStorageInfo.split("#")[0];
                int internalPercent = Integer.valueOf(activity.internalStorageInfo.split("#")[1]);
                activity.animateInternalProgress(internalPercent);
                activity.internalLabel.setText(internalTotal);
                break;
            case 11:
                // null means no external path was found, or the path does not exist. The external
                // row is then hidden, and the storage box switches to a single-frame background.
                if(activity.externalStorageInfo != null) {
                    String externalTotal = activity.externalStorageInfo.split("#")[0];
                    int externalPercent = Integer.valueOf(activity.externalStorageInfo.split("#")[1]);
                    activity.externalLabel.setText(externalTotal);
                    activity.animateExternalProgress(externalPercent);
                }else{
                    activity.externalLayout.setVisibility(View.GONE);
                    activity.storageLayout.setBackgroundResource(R.drawable.single_frame);
                }
                break;
            case 12:
                // Only replaces the apps label when at least one APK was parsed. An empty result
                // keeps whatever text the label already had.
                if (activity.appItems.size() > 0) {
                    activity.totalAppsText.setText("(" + activity.appItems.size() + ")");
                }
                break;
        }
    }

    private int queryImages() {
        activity.imageItems = new ArrayList<>();
        // Newest photos come first. The projection must include every column read below, or
        // getColumnIndexOrThrow throws.
        cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaProjections.IMAGE_PROJECTION, null, null, "datetaken DESC");
        FileItem image;
        while (cursor.moveToNext()) {
            image = new FileItem();
            image.setType(1);
            image.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            image.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            image.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            image.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            activity.imageItems.add(image);
        }
        cursor.close();
        // Both the request and result code for images is 1.
        return 1;
    }

    private int queryVideos() {
        activity.videoItems = new ArrayList<>();
        // Videos are also sorted by capture date, newest first, and get item type 2.
        cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaProjections.VIDEO_PROJECTION, null, null, "datetaken DESC");
        FileItem video;
        while (cursor.moveToNext()) {
            video = new FileItem();
            video.setType(2);
            video.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            video.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            video.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            activity.videoItems.add(video);
        }
        cursor.close();
        // Returns 3, the video request code, which updateCounts maps to the video label.
        return 3;
    }

    private int queryAudio() {
        // Only rows with the is_music flag set are kept, newest added first.
        cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaProjections.AUDIO_PROJECTION, "is_music != 0", null,"date_added DESC" );
        activity.musicItems = new ArrayList<>();
        FileItem audio;
        while (cursor.moveToNext()) {
            audio = new FileItem();
            audio.setType(3);
            audio.setId( cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            audio.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // The item name comes from TITLE, and the file name is kept separately as the display
            // name.
            audio.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            audio.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            audio.setSize( cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
            // MediaStore stores DATE_ADDED in seconds, and multiplying by 1000 gives milliseconds.
            // For example, 1500000000 becomes 1500000000000. DATE_MODIFIED is stored unscaled.
            audio.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) *1000);
            audio.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)));
            audio.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            audio.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
            audio.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
            audio.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // The numeric album id is kept as its decimal string.
            audio.setAlbumId(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))));

            System.out.println("<<<checking MainActivity.fetchData.searchAudio() " + audio.getArtist());
            activity.musicItems.add(audio);
        }
        cursor.close();
        return 2;
    }

    private int queryApks() {
        final String[] APP_PROJECTION = new String[]{"NAME", "PATH"};
        // Uses a local cursor rather than the shared field, so releaseCursor never touches it.
        // Columns are read by position, so index 0 is NAME and index 1 is PATH, as in
        // APP_PROJECTION.
        Cursor apkCursor = activity.getContentResolver().query(SearchResultsProvider.CONTENT_URI, APP_PROJECTION, null, null, MediaStore.Files.FileColumns._ID + " DESC");
        activity.appItems = new ArrayList<>();
        FileItem file;
        while (apkCursor.moveToNext()) {
            file = new FileItem();
            file.setType(4);
            file.setName(apkCursor.getString(0));
            file.setPath(apkCursor.getString(1));
            file.setMimeType("application/vnd.android.package-archive");
            // Size and date come from the file on disk. For a missing file, File returns 0 for
            // both.
            file.setSize(new File(file.getPath()).length());
            file.setDateAdded(new File(file.getPath()).lastModified());
            final PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkCursor.getString(1), 0);
            // getPackageArchiveInfo gives null for a file it cannot parse as a package. Such rows
            // are skipped, so appItems can hold fewer entries than the provider returned.
            if(packageInfo != null) {
                // Points the ApplicationInfo at the archive file, which PackageManager reads when
                // it loads the app's label or icon.
                packageInfo.applicationInfo.sourceDir = file.getPath();
                packageInfo.applicationInfo.publicSourceDir = file.getPath();
                file.setApplicationInfo(packageInfo.applicationInfo);
                activity.appItems.add(file);
            }
        }
        apkCursor.close();
        // Returns 12, not 4, so updateCounts takes the branch that leaves the apps label alone
        // when the list is empty.
        return 12;
    }

    private int queryFiles() {
        // Each call replaces its own list, documentItems or extraDocItems. updateCounts adds the
        // two list sizes for the documents label.
        searchDocs();
        searchText();
        return 5;
    }

    /**
     * MIME_TYPE=? matches a single type per query, so each extension gets its own query.
     * officeExtensions needs at least five entries. Indices 0 and 1 become type 11, indices 2
     * and 3 type 12, and index 4 type 13.
     */
    private void searchDocs()
    {
        FileItem file;
        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        activity.documentItems = new ArrayList<FileItem>();
        int doc, docx, ppt, pptx, xls;
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";

        String[] projection = MediaProjections.FILE_PROJECTION;

        String[] selectionArgsDoc = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.officeExtensions[0])
        };
        cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgsDoc, null);
        // doc, docx, ppt, pptx and xls are running totals, used only for logging. For example, 3
        // doc rows and 2 docx rows make docx 5.
        doc = cursor.getCount();

        while (cursor.moveToNext()) {
            file = createItemFromCursor(11);
            activity.documentItems.add(file);
        }
        System.out.println("<<<checking MainActivity.searchText()doc " + doc);
        cursor.close();

        String[] selectionArgsDocx = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.officeExtensions[1])
        };
        // Queries the same external files table as the first query, through the resolver stored
        // above.
        cursor = contentResolver.query(uri, projection, selection, selectionArgsDocx, null);
        docx = doc + cursor.getCount();

        while (cursor.moveToNext()) {
             file = createItemFromCursor(11);
            activity.documentItems.add(file);
        }
        System.out.println("<<<checking MainActivity.searchText()docx " + cursor.getCount());
        cursor.close();

        String[] selectionArgsPpt = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.officeExtensions[2])
        };
        cursor = contentResolver.query(uri, projection, selection, selectionArgsPpt, null);
        ppt = docx + cursor.getCount();

        while (cursor.moveToNext()) {
            file = createItemFromCursor(12);
            activity.documentItems.add(file);
        }
        System.out.println("<<<checking MainActivity.searchText()ppt " + cursor.getCount());
        cursor.close();

        String[] selectionArgsPptx = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.officeExtensions[3])
        };
        cursor = contentResolver.query(uri, projection, selection, selectionArgsPptx, null);
        pptx = ppt + cursor.getCount();

        while (cursor.moveToNext()) {
            file = createItemFromCursor(12);
            activity.documentItems.add(file);
        }
        System.out.println("<<<checking MainActivity.searchText()pptx " + cursor.getCount());
        cursor.close();

        String[] selectionArgsXls = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.officeExtensions[4])
        };
        cursor = contentResolver.query(uri, projection, selection, selectionArgsXls, null);
        xls = pptx + cursor.getCount();

        while (cursor.moveToNext()) {
            file = createItemFromCursor(13);
            activity.documentItems.add(file);
        }
         System.out.println("<<<checking MainActivity.searchText()xls " + cursor.getCount());
        cursor.close();

        // xls holds the sum of all five queries, which equals the number of items added here.
        System.out.println("<<<checking MainActivity.fetchData.searchDocs()total " + xls);

    }
    /**
     * Works like searchDocs, but on the first three entries of textExtensions, which become item
     * types 6, 7 and 8, and fills extraDocItems.
     */
    private void searchText()
    {
        ContentResolver contentResolver = activity.getContentResolver();

        Uri uri = MediaStore.Files.getContentUri("external");
        activity.extraDocItems = new ArrayList<FileItem>();

        String[] projection = MediaProjections.FILE_PROJECTION;

        int plain, csv, xml;

        FileItem file;

        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";

        String[] selectionArgsTxt = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.textExtensions[0])
        };
        cursor = contentResolver.query(uri, projection, selection, selectionArgsTxt, null);
        // plain, csv and xml are running totals, used only for logging. For example, 5 text rows
        // and 1 csv row make csv 6.
        plain = cursor.getCount();

        while (cursor.moveToNext()) {
            file = createItemFromCursor(6);
            activity.extraDocItems.add(file);
        }
        System.out.println("<<<checking MainActivity.searchText()plain " + cursor.getCount());
        cursor.close();

        String[] selectionArgsCsv = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.textExtensions[1])
        };
        cursor = contentResolver.query(uri, projection, selection, selectionArgsCsv, null);
        csv = plain + cursor.getCount();

        while (cursor.moveToNext()) {
            file = createItemFromCursor(7);
            activity.extraDocItems.add(file);
        }
        System.out.println("<<<checking MainActivity.searchText()csv " + cursor.getCount());
        cursor.close();

        String[] selectionArgsXml = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.textExtensions[2])
        };
        cursor = contentResolver.query(uri, projection, selection, selectionArgsXml, null);
        xml = csv + cursor.getCount();

        while (cursor.moveToNext()) {
            file = createItemFromCursor(8);
            activity.extraDocItems.add(file);
        }
         System.out.println("<<<checking MainActivity.searchText()xml " + cursor.getCount());
        cursor.close();

        System.out.println("<<<checking MainActivity.fetchData.searchText()total " + xml);
    }

    /**
     * Needs at least two archiveExtensions entries. The first becomes item type 9 and the second
     * type 10, each sorted newest added first.
     */
    private int searchArchives()
    {
        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = MediaProjections.FILE_PROJECTION;

        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";

        activity.compressedItems = new ArrayList<FileItem>();
        int zip;
        int rar;

        FileItem file;
        String[] selectionArgsZip = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.archiveExtensions[0])
        };
        cursor = contentResolver.query(uri, projection, selection, selectionArgsZip, "date_added DESC");
        System.out.println("<<<checking MainActivity.searchArchives()zip " + cursor.getCount());
        zip = cursor.getCount();

        while (cursor.moveToNext()) {
            file = createItemFromCursor(9);
            activity.compressedItems.add(file);
        }
        cursor.close();

        String[] selectionArgsRar = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.archiveExtensions[1])
        };
        cursor = contentResolver.query(uri, projection, selection, selectionArgsRar, "date_added DESC");
        System.out.println("<<<checking MainActivity.searchArchives()rar " + cursor.getCount());
        // rar is the combined count of both queries. For example, 2 zip rows and 3 rar rows make
        // 5.
        rar = zip + cursor.getCount();
        while (cursor.moveToNext()) {
            file = createItemFromCursor(10);
            activity.compressedItems.add(file);
        }
        cursor.close();

        System.out.println("<<<checking MainActivity.fetchData.searchArchives()total " + rar);

        return 8;

    }
    /**
     * Only the first entry of pdfExtensions is searched.
     */
    private int searchPdfs()
    {
        activity.pdfItems = new ArrayList<>();
        String[] projection = MediaProjections.FILE_PROJECTION;
        final String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        final String[] selectionArgs = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(activity.pdfExtensions[0])
        };
        Uri uri = MediaStore.Files.getContentUri("external");
        cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, "date_added DESC");
        while (cursor.moveToNext()) {
            // PDF items get type 5, but the method returns result code 6.
            FileItem file = createItemFromCursor(5);
            activity.pdfItems.add(file);
        }
        cursor.close();
        return 6;
    }
    /**
     * Builds an item from the current row of the shared cursor, so the caller must have moved that
     * cursor onto a row. The projection must contain TITLE, DATA, SIZE, DATE_ADDED, DATE_MODIFIED
     * and MIME_TYPE, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private FileItem createItemFromCursor(int type)
    {
        FileItem file = new FileItem();

        file.setType(type);
        file.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
        file.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        file.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
        // Converts DATE_ADDED from seconds to milliseconds, as in queryAudio. DATE_MODIFIED stays
        // as stored.
        file.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED))*1000);
        file.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)));

        file.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));

        System.out.println("<<<checking MainActivity.fetchData.getFileMediaData() " + file.getName());

        return file;
    }

    private int searchDownloads(){
        activity.downloadItems = new ArrayList<FileItem>();
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath().toString();
        File f = new File(path);
        // Lists only the top level of the folder. Subfolders become items too, and their contents
        // are not scanned.
        File[] files=f.listFiles();
        // listFiles() gives null when the folder is missing or unreadable
        if (files == null) {
            return 9;
        }
        for(int i=0; i<files.length; i++)
        {
            FileItem file = new FileItem();
            file.setType(14);
            file.setPath(files[i].getAbsolutePath());
            file.setName(files[i].getName());
            // Downloads get item type 14, with MIME type, size and date taken from the file system
            // rather than MediaStore.
            file.setMimeType(FileUtils.getMimeType(new File(file.getPath())));
            file.setSize(new File(file.getPath()).length());
            file.setDateAdded(new File(file.getPath()).lastModified());
            activity.downloadItems.add(file);
        }
        return 9;
    }
    private int searchInternalStorage(){
        File internal = new File(MainActivity.internalStoragePath);
        long internalTotal = internal.getTotalSpace();
        // Used space is total minus free, computed from two separate calls, so it reflects the
        // disk at that moment.
        long internalUsed = internal.getTotalSpace() - internal.getFreeSpace();

        activity.internalStorageInfo = activity.formatSize(internalUsed) + "/" + activity.formatSize(internalTotal);
        // The float division keeps the fraction before scaling. For example, 24e9 used of 32e9
        // total gives 75, and 74.9 is cut to 74 by the int cast. A path that does not exist
        // reports a total of 0, so 0/0 gives NaN, which the int cast turns into 0.
        float percent = (float)internalUsed / internalTotal * 100;
        System.out.println("<<<checking MainActivity.fetchData.searchInternal() " + (int)percent);
        activity.internalStorageInfo = activity.internalStorageInfo + "#" + String.valueOf((int)percent);

        return 10;
    }
    final int searchExternalStorage(){
        Object[] paths = MainActivity.getMountPoints().toArray();
        // Each loop step overwrites externalStoragePath, so the last mount point wins. An empty
        // list leaves the path from an earlier run in place.
        for(int i=0; i<MainActivity.getMountPoints().size();i++) {
            System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + i + " " + activity.externalStoragePath);
            activity.externalStoragePath = (String)paths[i];
        }

        // Figures from an earlier search are dropped, so a removed card hides its row.
        activity.externalStorageInfo = null;
        if(activity.externalStoragePath != null){
            File external = new File(activity.externalStoragePath);
            if(external.exists()) {
                long externalTotal = external.getTotalSpace();
                long externalUsed = external.getTotalSpace() - external.getFreeSpace();
                activity.externalStorageInfo = activity.formatSize(externalUsed) + "/" + activity.formatSize(externalTotal);
                // Uses the same used-over-total percentage and "used/total#percent" form as the
                // internal storage scan.
                float percent = (float)externalUsed / externalTotal * 100;
                System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + (int)percent);
                activity.externalStorageInfo = activity.externalStorageInfo + "#" + String.valueOf((int)percent);
            }
        }
        return 11;
    }

    private int searchWhatsapp() {
        String pathMedia = Environment.getExternalStorageDirectory().getAbsolutePath().toString()+ File.separator + "WhatsApp/Media/WhatsApp Images";
        String pathSent = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + File.separator + "WhatsApp/Media/WhatsApp Images/Sent";

        System.out.println("<<<checking MainActivity.searchWhatsapp() " + pathMedia);
        File fileMedia = new File(pathMedia);
        File fileSent = new File(pathSent);
        // Counts every entry directly inside the images folder, including subfolders. A folder that
        // cannot be listed leaves the count as it was.
        if (fileMedia != null && fileMedia.exists() && fileMedia.listFiles() != null) {
            System.out.println("<<<checking MainActivity.fetchData.searchWhatsapp() " + fileMedia.listFiles().length);
            activity.whatsappCount = fileMedia.listFiles().length;
            if(fileSent != null && fileSent.exists()){
                // Takes the Sent subfolder out of the count, so it is not counted as an image.
                activity.whatsappCount = activity.whatsappCount - 1;
            }
        }
        return 7;
    }
}
