/*
 * Collects static helpers for the file screens: type and MIME detection, icons, size and date
 * text, thumbnails, the list/grid switch, and rename, copy, move, delete and unzip. Operations
 * that change the disk also update MediaStore. A rename or delete updates or removes the row
 * matching the old path, and new files are handed to the media scanner. useGridView is shared
 * state that every ViewSwitcher helper reads and writes.
 */
package com.application.fileops;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ViewSwitcher;

import com.application.filemanager.custom.appbackup.BackupUtils;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers shared by the screens: types, icons, formatting, the list/grid switch, and the
 * file operations, which keep the MediaStore rows in step with the disk.
 */
public class FileUtils
{
    /** True shows the grid (child 1 of a ViewSwitcher), false the list (child 0). */
    public static boolean useGridView = true;
    public static boolean openDrawerRequested;
    public static final String backupFolderName = "AppBackup";

    /**
     * The external files table covers images, video, audio and other files, so a single update or
     * delete reaches any of them.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /**
     * The side, in pixels, of the square image thumbnails.
     */
    private static final int THUMBNAIL_SIZE = 96;

    /**
     * Ads stay on unless the "remove ads" purchase is recorded.
     */
    public static boolean shouldShowAds(Context context)
    {
        // Mode 0 is a private preferences file.
        return !context.getSharedPreferences("billing", 0).getBoolean("remove_ads", false);
    }

    public static String getWhatsAppPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp";
    }

    /** Lower case, without the dot; "" when the name has none. */
    public static String extension(File file)
    {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 means a name that starts with its only dot, such as ".nomedia", has no
        // extension. For example, "Photo.JPG" gives "jpg".
        return dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    /** Null when the extension is unknown. */
    public static String getMimeType(File file)
    {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file));
    }

    /**
     * The type all files share, else "major/*" when they share the major type, else any type.
     */
    public static String getCombinedMimeType(Collection<File> files)
    {
        String combined = null;
        for (File file : files)
        {
            String type = getMimeType(file);
            if (type == null)
                return "*/*";
            if (combined == null || combined.equals(type))
                combined = type;
            else if (combined.startsWith(type.substring(0, type.indexOf('/') + 1)))
                combined = type.substring(0, type.indexOf('/')) + "/*";
            else
                return "*/*";
        }
        return combined == null ? "*/*" : combined;
    }

    public static int countChildren(File dir)
    {
        String[] children = dir.list();
        // A plain file or an unreadable folder counts as 0.
        return children == null ? 0 : children.length;
    }

    /**
     * The FileItem type code: 15 folder, 4 apk, 5 pdf, 6 txt, 7 csv, 8 xml, 9 zip, 10 rar, 11 doc,
     * 12 ppt, 13 xls, else 1 image, 2 video, 3 audio by MIME type, 0 for anything else.
     */
    public static int getFileType(File file)
    {
        if (file.isDirectory())
            return 15;
        String ext = extension(file);
        // A list index plus 4 gives the code. For example, "xml" is at index 4 and gives 8, and
        // "rar" is at 6 and gives 10.
        int known = Arrays.asList("apk", "pdf", "txt", "csv", "xml", "zip", "rar").indexOf(ext);
        if (known >= 0)
            return known + 4;
        if (ext.equals("doc") || ext.equals("docx"))
            return 11;
        if (ext.equals("ppt") || ext.equals("pptx"))
            return 12;
        // Extensions not listed here, such as "xlsx", go on to the MIME lookup below.
        if (ext.equals("xls"))
            return 13;
        String mime = getMimeType(file);
        if (mime == null)
            return 0;
        if (mime.startsWith("image/"))
            return 1;
        if (mime.startsWith("video/"))
            return 2;
        return mime.startsWith("audio/") ? 3 : 0;
    }

    /** Drawer subtitle: a folder's path, a file's size. */
    public static String getFileDetails(File file)
    {
        return file.isDirectory() ? file.getAbsolutePath() : formatSize(file);
    }

    public static int getFileIcon(File file)
    {
        return getMediaPlaceholder(getFileType(file));
    }

    public static int getMediaPlaceholder(int type)
    {
        switch (type)
        {
            case 1: return R.drawable.ic_image;
            case 2: return R.drawable.ic_video;
            case 3: return R.drawable.ic_audio;
            case 4: return R.drawable.ic_apk;
            case 5: return R.drawable.ic_pdf;
            // The text-like and office types all share the document icon.
            case 6: case 7: case 8: case 11: case 12: case 13: return R.drawable.ic_doc;
            case 9: case 10: return R.drawable.ic_zip;
            case 15: return R.drawable.ic_folder;
            default: return R.drawable.ic_file;
        }
    }

    public static String formatSize(File file)
    {
        return formatFileSize(file.length());
    }

    public static String formatFileSize(long size)
    {
        return BackupUtils.formatSize(size);
    }

    /** The formatted size of all the files, folders counted with everything in them. */
    public static String getTotalSize(Collection<File> files)
    {
        return formatFileSize(sizeOf(files));
    }

    private static long sizeOf(Collection<File> files)
    {
        long total = 0;
        for (File file : files)
        {
            File[] children = file.listFiles();
            // Folders count only what is inside them, recursing to any depth. Plain files and
            // unreadable folders add their own length.
            total += children != null ? sizeOf(Arrays.asList(children)) : file.length();
        }
        return total;
    }

    /** Milliseconds since the epoch as a date. */
    public static String formatDate(long time)
    {
        return BackupUtils.formatDateEu(time);
    }

    public static String getLastModified(String path)
    {
        return formatDate(new File(path).lastModified());
    }

    /** The names, comma separated. */
    public static String getNameSummary(Collection<File> files)
    {
        StringBuilder names = new StringBuilder();
        for (File file : files)
            names.append(names.length() == 0 ? "" : ", ").append(file.getName());
        return names.toString();
    }

    /** A square thumbnail of an image or video, or null. */
    public static Bitmap getThumbnail(File file)
    {
        int type = getFileType(file);
        // Videos use the platform's micro video thumbnail, which is not cropped to THUMBNAIL_SIZE.
        if (type == 2)
            return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
        if (type != 1)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills in outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // For example, a 4000 by 3000 image gives 3000 / 96 = 31. An image smaller than 96, or one
        // whose bounds failed to decode, gives 0, which is raised to 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // Center-crops the image to 96 by 96, and the recycle flag frees the sampled bitmap.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Shows the child that matches useGridView and returns it (true = grid). */
    public static boolean isShowingGrid(ViewSwitcher switcher)
    {
        // Child 1 must be the grid and child 0 the list in every switcher that is passed in.
        switcher.setDisplayedChild(useGridView ? 1 : 0);
        return useGridView;
    }

    /** Flips between list and grid and returns the new state. */
    public static boolean toggleView(ViewSwitcher switcher)
    {
        useGridView = !useGridView;
        // Because the flag is static, the new mode also applies to every other screen the next
        // time it calls isShowingGrid.
        return isShowingGrid(switcher);
    }

    public static void switchView(ViewSwitcher switcher, MenuItem item)
    {
        toggleView(switcher);
        updateViewMenu(switcher, item);
    }

    /** The menu item offers the other view: the list icon in grid mode, the grid icon in list mode. */
    public static void updateViewMenu(ViewSwitcher switcher, MenuItem item)
    {
        // Calling isShowingGrid here also syncs the switcher, so the icon and the view cannot
        // disagree.
        item.setIcon(isShowingGrid(switcher) ? R.drawable.asus_ic_list_view_click : R.drawable.asus_ic_grid_view_click);
    }

    /**
     * Refuses to paste a folder into itself or into a folder below it.
     */
    public static void validateCopy(File from, File toDir) throws IOException
    {
        // Canonical paths resolve "..", "." and symbolic links, so two different spellings of the
        // same folder compare as equal.
        String source = from.getCanonicalPath();
        String target = toDir.getCanonicalPath();
        // The separator stops a sibling from matching. /sdcard/Music2 is not below /sdcard/Music,
        // but /sdcard/Music/a is.
        if (from.isDirectory() && (target.equals(source) || target.startsWith(source + File.separator)))
            throw new IOException("Cannot paste " + from.getName() + " into itself");
    }

    public static boolean renameFile(Context context, File from, File to)
    {
        // An existing target is refused rather than overwritten. renameTo also fails when the
        // paths lie on different file systems.
        if (to.exists() || !from.renameTo(to))
            return false;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, to.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, to.getName());
        // The regex strips the last extension, so "song.mp3" becomes "song" and "a.b.c" becomes
        // "a.b".
        values.put(MediaStore.MediaColumns.TITLE, to.getName().replaceFirst("\\.[^.]*$", ""));
        // Only rows whose stored path equals the old absolute path are updated.
        context.getContentResolver().update(FILES_URI, values, MediaStore.MediaColumns.DATA + "=?",
                new String[] { from.getAbsolutePath() });
        return true;
    }

    /** Renames; across file systems copies and then deletes the source. */
    public static void moveFile(Context context, File from, File to) throws IOException
    {
        if (!renameFile(context, from, to))
        {
            copyFile(context, from, to);
            // The source is deleted only after the copy returns. If the copy throws, the source
            // stays in place.
            deleteFile(context, from);
        }
    }

    public static void copyFile(Context context, File from, File to) throws IOException
    {
        InputStream in = new FileInputStream(from);
        try
        {
            copy(in, to);
        }
        finally
        {
            in.close();
        }
        // The scan request is sent after the input stream has closed.
        scan(context, Arrays.asList(to.getAbsolutePath()));
    }

    private static void copy(InputStream in, File to) throws IOException
    {
        OutputStream out = new FileOutputStream(to);
        try
        {
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream. The output is closed
            // in the finally block even if a write fails, but the input stream is never closed
            // here.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        finally
        {
            out.close();
        }
    }

    /** Lets the media scanner add rows for new files. */
    private static void scan(Context context, List<String> paths)
    {
        // The application context is passed, so a pending scan does not hold on to an activity. No
        // MIME types or callback are supplied.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
    }

    public static boolean deleteFile(Context context, File file)
    {
        // delete returns false for a folder that still has entries. The MediaStore row is removed
        // only when the file is really gone.
        if (!file.delete())
            return false;
        context.getContentResolver().delete(FILES_URI, MediaStore.MediaColumns.DATA + "=?",
                new String[] { file.getAbsolutePath() });
        return true;
    }

    /**
     * Deletes files and empty folders; a folder with entries stops it.
     */
    public static void deleteFiles(Context context, Collection<File> files) throws DirectoryNotEmptyException
    {
        for (File file : files)
        {
            // Files earlier in the collection are already deleted by the time a non-empty folder
            // stops the loop.
            if (countChildren(file) > 0)
                throw new DirectoryNotEmptyException(file);
            deleteFile(context, file);
        }
    }

    /** Deletes the files and folders with everything in them behind a progress dialog. */
    public static void deleteFiles(Context context, Collection<File> files, DeleteListener listener)
    {
        // The collection is copied, so changes the caller makes afterwards do not reach the
        // running task.
        new DeleteTask(context, new ArrayList<File>(files), listener).execute();
    }

    /** Deletes the files and folders with everything in them; returns how many were deleted. */
    public static int deleteAll(Context context, Collection<File> files)
    {
        int deleted = 0;
        for (File file : files)
        {
            File[] children = file.listFiles();
            // Children are deleted first, so each folder is empty by the time its own delete runs.
            // The count includes everything deleted underneath.
            if (children != null)
                deleted += deleteAll(context, Arrays.asList(children));
            if (deleteFile(context, file))
                deleted++;
        }
        return deleted;
    }

    /** Extracts the zip archive into destDir, which is created. */
    public static void unzip(Context context, File zip, File destDir) throws IOException
    {
        List<String> extracted = new ArrayList<String>();
        destDir.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try
        {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
            {
                // Entry names can contain folder paths, which resolve under destDir.
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory())
                {
                    out.mkdirs();
                    continue;
                }
                // Parents are created because a file entry can arrive before, or without, its
                // folder entry.
                out.getParentFile().mkdirs();
                // ZipInputStream reports end of stream at the end of the current entry, so copy
                // writes only that entry and leaves the zip stream open for the next one.
                copy(in, out);
                extracted.add(out.getAbsolutePath());
            }
        }
        finally
        {
            in.close();
        }
        // One scan runs after extraction, covering only the files that were written. Folders and
        // any entries after a failure are not scanned.
        scan(context, extracted);
    }
}
