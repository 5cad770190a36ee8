/*
 * Turns a list of MediaItem entries into square grid cells, three to a row across the usable
 * width. Each cell shows a thumbnail, a check overlay when the item is selected, the file name
 * and, for videos, the duration. getView recycles cells through GridViewHolder and starts a
 * background thumbnail load on each call: ImageLoadTask for videos, and ThumbnailLoadTask with a
 * placeholder for other media. getCount, getItem and getView read the adapter's own items field
 * rather than ArrayAdapter's storage, so updateItems and setAllChecked redraw through
 * notifyDataSetChanged.
 */
package com.application.filemanager.custom.mediachooser;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import file.filemanagerpro.filemanagefree2018.FileManagerApplication;
import file.filemanagerpro.filemanagefree2018.R;

import java.util.List;

public class MediaGridAdapter extends ArrayAdapter {
    /**
     * Backing list read by getCount, getItem and getView in place of ArrayAdapter's own storage;
     * updateItems swaps it.
     */
    private List<MediaItem> items;
    private Context mContext;
    private boolean isVideo;
    /**
     * Placeholder handed to ThumbnailLoadTask, which only non-video cells use; when the
     * constructor picks it, isVideo takes precedence over isWhatsapp.
     */
    private int placeholderRes = R.drawable.ic_cat_image;
    public boolean selectionMode;
    /**
     * Passed to every ImageLoadTask for video cells; it is assigned from outside after
     * construction, so set it before the grid binds videos.
     */
    public MediaChooserFragment thumbnailCallback;
    LayoutInflater inflater;
    private int itemSize;

    public MediaGridAdapter(Context context, int resourceId, List<MediaItem> items, boolean isVideo, boolean isWhatsapp) {
        super(context, resourceId, items);

        this.items = items;
        this.mContext = context;
        this.isVideo = isVideo;
        this.inflater = LayoutInflater.from(mContext);

        if (isVideo)
            placeholderRes = R.drawable.ic_cat_video;
        else if (isWhatsapp)
            placeholderRes = R.drawable.ic_cat_whatsapp;

        // Subtracts two horizontal spacings and two paddings, then splits the rest into three
        // square cells: with width 1080, spacing 8 px and padding 12 px, padding is 40 and
        // itemSize is (1080 - 40) / 3 = 346, the integer division dropping the remainder.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace) * 2
                + context.getResources().getDimensionPixelSize(R.dimen.grid_padding) * 2;

        itemSize = (FileManagerApplication.width - padding) / 3;
    }

    /**
     * Replaces only this adapter's field, which is what getCount and getView read, then redraws.
     */
    public void updateItems(List<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private int mWidth;

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline, not by the density bucket:
     * at xdpi 320, 10 dp gives 20 px, and 0 dp gives 0.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

        return px;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setAllChecked(boolean checked) {
        // Flags every item, then a single redraw shows or hides each overlay.
        for (MediaItem entry : items) {
            entry.selected = checked;
        }

        notifyDataSetChanged();
    }

    public MediaItem getEntry(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever updateItems reorders the list.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridViewHolder holder;
        // New cells get fixed square pixel sizes; recycled cells reuse the holder stored as their
        // tag.
        if (view == null) {
            mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            view = inflater.inflate(R.layout.view_grid_item_media_chooser, viewGroup, false);

            holder = new GridViewHolder(this);
            holder.checkOverlay = (FrameLayout) view
                    .findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            holder.thumbnailView = (RoundedImageView) view
                    .findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            holder.dataText = (TextView) view.findViewById(R.id.txt_mediadata);
            holder.nameText = (TextView) view.findViewById(R.id.txt_medianame);
            holder.thumbnailView.getLayoutParams().height = itemSize;
            holder.thumbnailView.getLayoutParams().width = itemSize;
            holder.checkOverlay.getLayoutParams().height = itemSize - dpToPx(0);
            holder.checkOverlay.getLayoutParams().width = itemSize - dpToPx(0);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }

        if (isVideo) {
            // Every bind, recycled cells included, starts a fresh load for this position's path.
            new ImageLoadTask(thumbnailCallback, holder.thumbnailView, false, itemSize)
                    .executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{items.get(i).path.toString()});
        } else {
            new ThumbnailLoadTask(mContext, holder.thumbnailView, itemSize, placeholderRes)
                    .executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{items.get(i).path});
        }

        // Both branches are needed because a recycled cell keeps the overlay state of the item it
        // showed before.
        if (items.get(i).selected) {
            holder.checkOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.checkOverlay.setVisibility(View.GONE);
        }
        if (isVideo) {
            holder.dataText.setText(items.get(i).duration);
        } else {
            // Cleared rather than skipped, so a recycled cell drops a duration it showed earlier.
            holder.dataText.setText("");
        }

        // Shows the text after the last slash: /sdcard/DCIM/a.mp4 gives a.mp4; with no slash,
        // lastIndexOf is -1 and the whole path shows.
        holder.nameText.setText(items.get(i).path.substring(items.get(i).path.lastIndexOf("/") + 1));
        return view;
    }
}
