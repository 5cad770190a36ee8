/*
 * Binds a list of FileItem objects to square grid cells. The constructor works out each cell's
 * side once as a third of the screen width minus spacing. getView reuses cells through a
 * GridViewHolder tag, resizes each cell for its item, shows a check frame on selected items and
 * fills the image by media type: an application icon for type 4, or a ThumbnailLoadTask on a
 * shared thread pool for every other type. setItems swaps the backing list and refreshes the grid.
 */
package com.application.filemanager.custom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.fileops.FileUtils;
import com.application.filemanager.custom.mediachooser.BackgroundTask;
import com.application.filemanager.custom.mediachooser.RoundedImageView;
import com.application.filemanager.custom.mediachooser.ThumbnailLoadTask;

import file.filemanagerpro.filemanagefree2018.FileManagerApplication;
import file.filemanagerpro.filemanagefree2018.R;

import java.util.List;

public class MediaGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private int columnWidth;
    public boolean multiSelect;
    /**
     * Pixels taken from each side of type-4 cells, so a 343 px column shows a 283 px app icon.
     */
    private int padding = 60;

    private List<FileItem> items;
    private PackageManager packageManager;

    public MediaGridAdapter(Context mContext, List<FileItem> items) {
        this.items = items;
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        packageManager = mContext.getPackageManager();
        // Example: width 1080, grid_horizontalspace 10 px and grid_padding 15 px give (1080 - (20
        // + 30)) / 3 = 343 px, rounded down by integer division.
        columnWidth = (FileManagerApplication.width - ((mContext.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace) * 2)
                + (mContext.getResources().getDimensionPixelSize(R.dimen.grid_padding) * 2))) / 3;

    }

    /**
     * Keeps the caller's list itself, not a copy; notifyDataSetChanged makes the grid rebind.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public int scaleForDensity(int in, int mediatype) {

        // app entries (media type 4) are not scaled
        if (mediatype == 4) {
            return 0 ;

        }

        Resources resources = mContext.getResources();
        // Horizontal dpi over 160: xdpi 320 gives a ratio of 2, so in = 10 returns 20.
        float densityRatio = resources.getDisplayMetrics().xdpi / 160.0f;
        return Math.round(in * densityRatio);
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {

        return getItemAt(position);
    }

    /**
     * Typed accessor behind getItem; a position outside the list throws from List.get.
     */
    public FileItem getItemAt(int position) {

        return items.get(position);

    }

    @Override
    public long getItemId(int idx) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridViewHolder holder;
        // New cells are inflated and their views looked up once; recycled cells get them back from
        // the tag.
        if (convertView == null) {
            holder = new GridViewHolder(this);
            convertView = inflater.inflate(R.layout.custom_media_gridrow, parent, false);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.img_category);
            holder.name = (TextView) convertView.findViewById(R.id.txt_medianame);
            holder.checkFrame = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // Cell sizes are set on every bind, so a recycled view takes the sizing of its new item.
        if (items.get(position).getMediaType() == 4) {
            holder.image.getLayoutParams().height = columnWidth - padding;
            holder.image.getLayoutParams().width = columnWidth - padding;
            // Every call here passes 0, which scales to 0, so the check frame ends up the same
            // size as the image.
            holder.checkFrame.getLayoutParams().height = (columnWidth - padding) - scaleForDensity(0, items.get(position).getMediaType());
            holder.checkFrame.getLayoutParams().width = (columnWidth - padding) - scaleForDensity(0, items.get(position).getMediaType());

        } else {

            holder.image.getLayoutParams().height = columnWidth;
            holder.image.getLayoutParams().width = columnWidth;
            holder.checkFrame.getLayoutParams().height = columnWidth - scaleForDensity(0, items.get(position).getMediaType());
            holder.checkFrame.getLayoutParams().width = columnWidth - scaleForDensity(0, items.get(position).getMediaType());
        }

        // Visibility is set both ways because a recycled cell may still show the previous item's
        // check.
        if (items.get(position).isSelected()) {

            holder.checkFrame.setVisibility(View.VISIBLE);
        } else {
            holder.checkFrame.setVisibility(View.GONE);
        }

        // App icons are centred in the smaller image area; with no ApplicationInfo the transparent
        // drawable replaces any image left from a recycled cell.
        if (items.get(position).getMediaType() == 4) {
            ((FrameLayout.LayoutParams) holder.image.getLayoutParams()).gravity = Gravity.CENTER;
            if (items.get(position).getApplicationInfo() != null) {
                holder.image.setImageDrawable(packageManager.getApplicationIcon(items.get(position).getApplicationInfo()));
            } else
                holder.image.setImageResource(R.drawable.transparent);
        } else if (items.get(position).getMediaType() == 3) {

            // Type 3 loads from getThumbnailSource and type 1 from getPath; each task gets
            // FileUtils' placeholder for the media type.
            new ThumbnailLoadTask(mContext, holder.image, columnWidth, FileUtils.getMediaPlaceholder(items.get(position).getMediaType())).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{items.get(position).getThumbnailSource()});

        } else if (items.get(position).getMediaType() == 1) {
            new ThumbnailLoadTask(mContext, holder.image, columnWidth, FileUtils.getMediaPlaceholder(items.get(position).getMediaType())).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{items.get(position).getPath()});
        } else {
            // Any other type passes a one-element array holding null as the source.
            new ThumbnailLoadTask(mContext, holder.image, columnWidth, FileUtils.getMediaPlaceholder(items.get(position).getMediaType())).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[1]);
        }


        // Shows the text after the last slash: /sdcard/DCIM/a.jpg gives a.jpg, and a path without
        // a slash shows whole, since lastIndexOf returns -1.
        holder.name.setText(items.get(position).getPath().substring(items.get(position).getPath().lastIndexOf("/") + 1));


        return convertView;
    }



}
