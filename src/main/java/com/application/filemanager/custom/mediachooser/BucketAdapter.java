/*
 * Backs a grid of media buckets. Each cell shows a square thumbnail, the bucket name, its item
 * count in parentheses, and a check overlay when the bucket is selected. The constructor fixes one
 * thumbnail size from FileManagerApplication.width. getView inflates a cell or recycles one
 * through ViewHolder, then starts an asynchronous thumbnail load: the video loader tied to
 * parentFragment, or the generic loader with a placeholder. The items list is held by reference,
 * so setItems and selectAll change what is shown and then call notifyDataSetChanged.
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

import java.util.ArrayList;

public class BucketAdapter extends ArrayAdapter {
    private Context mContext;
    public boolean selectionMode;
    private ArrayList<BucketItem> items;
    private boolean isVideo;
    private int placeholderRes = R.drawable.ic_cat_image;
    /**
     * Must be set before the first video cell is bound, because ImageLoadTask's constructor reads
     * this fragment's activity.
     */
    public VideoBucketFragment parentFragment;
    LayoutInflater inflater;
    private int thumbSize;

    /**
     * Returns the BucketItem at the position, so callers can cast getItem results to it directly.
     */
    public Object getItem(int position) {
        return getBucket(position);
    }

    public BucketAdapter(Context context, int resource, ArrayList<BucketItem> items, boolean isVideo) {
        super(context, resource, items);
        this.items = items;
        this.mContext = context;
        this.isVideo = isVideo;
        inflater = LayoutInflater.from(mContext);
        if (isVideo) {
            placeholderRes = R.drawable.ic_cat_video;
        }

        // Space taken by two horizontal spacings and two paddings; each thumbnail gets a third of
        // what is left. With width 1080, spacing 8 and padding 12, padding is 40 and thumbSize is
        // (1080 - 40) / 3 = 346, since integer division drops the remainder.
        int padding = (context.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace) * 2) +
                (context.getResources().getDimensionPixelSize(R.dimen.grid_padding) * 2);
        thumbSize = (FileManagerApplication.width - padding) / 3;
    }

    public void setItems(ArrayList<BucketItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Scales by the physical horizontal dpi over the 160 dpi baseline rather than by the logical
     * density: at xdpi 480 the scale is 3, so 10 dp gives 30 px.
     */
    public int dpToPx(int dp) {
        float scale = mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * scale);
    }

    public int getCount() {
        return items.size();
    }

    public BucketItem getBucket(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            /*
             * Find everything in layout, inflate it,
             * create ViewHolder & associate with view.
             */
            convertView = inflater.inflate(
                    R.layout.view_grid_bucket_item_media_chooser, parent, false);
            holder = new ViewHolder(this);
            holder.thumbnail = (RoundedImageView)
                    convertView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            holder.checkContainer = (FrameLayout)
                    convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            holder.nameText = (TextView)
                    convertView.findViewById(R.id.txt_medianame);
            holder.countText = (TextView)
                    convertView.findViewById(R.id.totalcount);
            // Sizing happens only when a cell is first inflated; recycled cells keep these square
            // dimensions.
            holder.thumbnail.getLayoutParams().height = thumbSize;
            holder.thumbnail.getLayoutParams().width = thumbSize;
            holder.checkContainer.getLayoutParams().height = thumbSize - dpToPx(0);
            holder.checkContainer.getLayoutParams().width = thumbSize - dpToPx(0);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();


        BucketItem item = items.get(position);

        // The overlay is set both ways on every bind, because a recycled cell keeps the visibility
        // of the item it showed last.
        if (item.selected) {
            holder.checkContainer.setVisibility(View.VISIBLE);
        }
        else
            holder.checkContainer.setVisibility(View.GONE);
        // A new load starts on every bind, recycled cells included, and writes into the holder's
        // image view when it completes.
        if (isVideo) {
            ImageLoadTask task = new ImageLoadTask(parentFragment, holder.thumbnail, false, thumbSize);
            task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{items.get(position).path.toString()});
        }
        else {
            ThumbnailLoadTask task = new ThumbnailLoadTask(mContext, holder.thumbnail, thumbSize, placeholderRes);
            task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{items.get(position).path});
        }
        holder.nameText.setText(items.get(position).name);
        // For an itemCount of 12 the label reads (12).
        holder.countText.setText("(" + String.valueOf(items.get(position).itemCount) + ")");
        return convertView;
    }

    public void selectAll(boolean selected) {
        for (BucketItem item : items)
            item.selected = selected;
        notifyDataSetChanged();
    }
}
