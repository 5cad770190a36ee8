package com.application.filemanager.custom.mediachooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Supplies ListView rows for a list of buckets. Each row shows the name, date, item count and a
 * check overlay for selected buckets, and loads its thumbnail on a background executor.
 * selectionMode is set by the long-click listener; the fragment reads and changes the selected
 * flags directly on the shared BucketItem objects.
 */
public class ListBucketAdapter extends ArrayAdapter {
    /**
     * Size handed to the thumbnail tasks for each row.
     */
    private final int mWidth = 100;
    /**
     * Used only for video buckets, as the target of ImageLoadTask.
     */
    public VideoBucketFragment thumbnailCallback;
    public boolean selectionMode;
    LayoutInflater inflater;
    private ArrayList<BucketItem> buckets;
    private Context mContext;
    private boolean isVideo;
    /**
     * Shown while an image thumbnail loads; the constructor swaps it for the video icon when
     * isVideo is true.
     */
    private int placeholderResId = R.drawable.ic_cat_image;

    public ListBucketAdapter(Context context, int layoutResourceId, ArrayList<BucketItem> buckets, boolean isVideo) {
        super(context, layoutResourceId, buckets);
        this.buckets = buckets;
        this.mContext = context;
        this.isVideo = isVideo;
        inflater = LayoutInflater.from(mContext);
        if (isVideo) placeholderResId = R.drawable.ic_cat_video;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }  @Override
    public Object getItem(int position) {
        return getBucket(position);
    }


    /**
     * Only this field changes; ArrayAdapter keeps the list given to its constructor. The
     * overridden getCount, getItem and getView read buckets, so the rows follow the new list.
     */
    public void setBuckets(ArrayList<BucketItem> arrayList) {
        this.buckets = arrayList;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    /**
     * Sets every bucket's flag to the same value, then redraws; selection counts are not touched
     * here.
     */
    public void setAllSelected(boolean isSelected) {
        for (BucketItem bucket : buckets) {
            bucket.selected = isSelected;
        }
        notifyDataSetChanged();
    }
    public BucketItem getBucket(int position) {
        return buckets.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ListBucketViewHolder holder;

        // New rows are inflated and their views stored in a holder tag; recycled rows reuse that
        // holder, so findViewById runs once per row view.
        if (row == null) {
            holder = new ListBucketViewHolder(ListBucketAdapter.this);
            convertView = inflater.inflate(R.layout.custom_media_listrow, parent, false);
            holder.thumbnail = (RoundedImageList) convertView.findViewById(R.id.img_category);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_medianame);
            holder.dateView = (TextView) convertView.findViewById(R.id.txt_mediapath);
            holder.sizeView = (TextView) convertView.findViewById(R.id.txt_mediasize);
            holder.checkOverlay = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            convertView.setTag(holder);
        } else
            holder = (ListBucketViewHolder) convertView.getTag();
        // The overlay is set on every bind, because a recycled row may still show the previous
        // bucket's state.
        if (buckets.get(position).selected) {
            holder.checkOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.checkOverlay.setVisibility(View.GONE);
        }
        // A new load task starts on each bind, including for recycled rows.
        if (isVideo) {
            new ImageLoadTask(thumbnailCallback, holder.thumbnail, false, mWidth).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{buckets.get(position).path.toString()});
        } else {
            new ThumbnailLoadTask(mContext, holder.thumbnail, mWidth, placeholderResId).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{buckets.get(position).path});
        }

        holder.nameView.setText(buckets.get(position).name);
        // dateAdded is in milliseconds; the formatted date is upper-cased in the default locale.
        holder.dateView.setText(FileUtils.formatDate(buckets.get(position).dateAdded).toUpperCase(Locale.getDefault()));
        // A bucket with 12 images shows "(12)".
        holder.sizeView.setText("(" + String.valueOf(buckets.get(position).itemCount) + ")");


        return convertView;
    }


}
