/*
 * Binds MediaItem objects to list rows showing a thumbnail, name, date, size or duration, and a
 * check overlay for selected items. The adapter reads its own items field, which updateItems
 * swaps, and each getView starts a thumbnail task on a SerialExecutor owned by this adapter: video
 * rows use ImageLoadTask with thumbnailCallback, other rows ThumbnailLoadTask with the placeholder
 * the constructor picks. Selection state lives on each MediaItem, so setAllSelected changes the
 * items and then redraws.
 */
package com.application.filemanager.custom.mediachooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import java.util.List;
import java.util.Locale;

public class MediaListAdapter extends ArrayAdapter {
    public boolean selectMode;
    /**
     * Passed to every ImageLoadTask for video rows, so it must be assigned before those rows bind.
     */
    public MediaChooserFragment thumbnailCallback;
    /**
     * Given to each thumbnail task as its size; ThumbnailLoadTask uses it for both width and
     * height.
     */
    private int mWidth = 100;
    private int placeholderIcon = R.drawable.ic_cat_image;
    LayoutInflater inflater;
    private List<MediaItem> items;
    private boolean isVideo;
    private Context mContext;
    /**
     * Runs this list's thumbnail tasks one after another, so a recycled row ends on the thumbnail
     * of the item bound last, not of one bound before it.
     */
    private final SerialExecutor thumbnailExecutor = new SerialExecutor();

    public MediaListAdapter(Context context, int textViewResourceId, List<MediaItem> items, boolean video, boolean whatsApp) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.mContext = context;
        this.isVideo = video;
        inflater = LayoutInflater.from(mContext);

        // Video is checked first, so video and whatsApp both true still give the video icon.
        if (video) {
            placeholderIcon = R.drawable.ic_cat_video;
        } else if (whatsApp) {
            placeholderIcon = R.drawable.ic_cat_whatsapp;
        }

    }

    /**
     * getCount, getItem and getView read this field, so after the redraw they reflect the new
     * list.
     */
    public void updateItems(List<MediaItem> itemsList) {
        this.items = itemsList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * Rows draw their overlay from each item's flag, so changing the flags and notifying updates
     * every visible check.
     */
    public void setAllSelected(boolean selected) {
        for (MediaItem item : items) {
            item.selected = selected;
        }
        notifyDataSetChanged();
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException from List.get.
     */
    public MediaItem getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different item once the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Rows are recycled through a MediaListViewHolder tag, so every field is set on each bind, and
     * each bind starts a new thumbnail task.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaListViewHolder holder;
        View row;
        // A new row is inflated and its views looked up once, then cached in the holder tag for
        // reuse.
        if (convertView == null) {
            holder = new MediaListViewHolder(this);
            row = inflater.inflate(R.layout.custom_media_listrow, parent, false);
            holder.thumbnail = (ImageView) row.findViewById(R.id.img_category);
            holder.nameText = (TextView) row.findViewById(R.id.txt_medianame);
            holder.dateText = (TextView) row.findViewById(R.id.txt_mediapath);
            holder.sizeText = (TextView) row.findViewById(R.id.txt_mediasize);
            holder.checkOverlay = (FrameLayout) row.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (MediaListViewHolder) row.getTag();

        }
        // Video rows load through thumbnailCallback, which the caller assigns.
        if (isVideo) {
            new ImageLoadTask(thumbnailCallback, holder.thumbnail, false, mWidth).executeOnExecutor(
                    thumbnailExecutor, new String[]{items.get(position).path.toString()});
        } else {
            new ThumbnailLoadTask(mContext, holder.thumbnail, mWidth, placeholderIcon).executeOnExecutor(
                    thumbnailExecutor, new String[]{items.get(position).path});

        }

        // Both branches set visibility because a recycled row still carries the previous item's
        // overlay state.
        if (items.get(position).selected) {
            holder.checkOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.checkOverlay.setVisibility(View.GONE);
        }

        // Video rows show the duration text in the size field instead of a formatted byte count.
        if (isVideo) {
            holder.sizeText.setText(items.get(position).duration);
        } else {
            holder.sizeText.setText(FileUtils.formatFileSize(items.get(position).size));
        }

        // The name is the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
        holder.nameText.setText(items.get(position).path.substring(items.get(position).path.lastIndexOf("/") + 1));
        // The formatted date is upper-cased with the default locale.
        holder.dateText.setText(FileUtils.formatDate(items.get(position).dateAdded).toUpperCase(Locale.getDefault()));

        return row;
    }
}
