/*
 * Binds a list of FileItem to custom_media_listrow rows for a ListView. Each row keeps a
 * ViewHolder in its tag, which finds the image, check and three text views. A type 4 row takes its
 * icon straight from PackageManager. Every other row starts its own ThumbnailLoadTask on
 * BackgroundTask's pool, with a source and a placeholder chosen by type. setItems swaps the whole
 * list and redraws.
 */
package com.application.filemanager.custom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.filemanager.custom.mediachooser.BackgroundTask;
import com.application.filemanager.custom.mediachooser.ThumbnailLoadTask;
import com.application.fileops.FileUtils;
import com.application.fileops.ViewHolder;

import file.filemanagerpro.filemanagefree2018.R;

import java.util.List;

/**
 * List rows for the category screens, the list twin of MediaGridAdapter: thumbnail or app icon,
 * name, path and size, and the check overlay on selected rows.
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * Thumbnail edge length in pixels.
     */
    private static final int THUMBNAIL_WIDTH = 100;
    private Context mContext;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    private List<FileItem> items;
    public boolean multiSelect;

    public FileListAdapter(Context mContext, List<FileItem> items) {
        this.mContext = mContext;
        this.items = items;
        this.inflater = LayoutInflater.from(mContext);
        packageManager = mContext.getPackageManager();
    }

    /**
     * Keeps the caller's list object rather than filling its own, so getCount and getView read
     * whatever that list holds at redraw time.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public FileItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id names a different item once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a brand-new row inflates the layout and creates a holder; a recycled row reuses the
        // holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_media_listrow, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ImageView image = holder.findView(R.id.img_category);
        FileItem item = items.get(position);

        // Visibility is set in both directions on every bind, because a recycled row may still
        // show the check of the item it held before.
        holder.findView(R.id.checkTextViewFromMediaChooserGridItemRowView).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        int type = item.getMediaType();
        // Type 4 (apk) rows never start a thumbnail task; without ApplicationInfo they show the
        // transparent drawable instead of an icon.
        if (type == 4) {
            if (item.getApplicationInfo() != null)
                image.setImageDrawable(packageManager.getApplicationIcon(item.getApplicationInfo()));
            else
                image.setImageResource(R.drawable.transparent);
        } else {
            // Audio (3) loads from the album art and image (1) from the file itself; every other
            // type passes null, e.g. a video row (2) gets only FileUtils.getMediaPlaceholder(2).
            String source = type == 3 ? item.getThumbnailSource() : type == 1 ? item.getPath() : null;
            // A fresh task is created on every bind, because a BackgroundTask can be executed only
            // once.
            new ThumbnailLoadTask(mContext, image, THUMBNAIL_WIDTH, FileUtils.getMediaPlaceholder(type))
                    .executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{source});
        }

        // The name is the part after the last slash, e.g. "/sdcard/a/b.jpg" shows "b.jpg"; a path
        // with no slash gives lastIndexOf -1, so substring(0) shows it whole.
        String path = item.getPath();
        ((TextView) holder.findView(R.id.txt_medianame)).setText(path.substring(path.lastIndexOf("/") + 1));
        ((TextView) holder.findView(R.id.txt_mediapath)).setText(path);
        ((TextView) holder.findView(R.id.txt_mediasize)).setText(type == 15 ? "" : FileUtils.formatFileSize(item.getSize()));
        return convertView;
    }
}
