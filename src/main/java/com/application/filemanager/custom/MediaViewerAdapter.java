/*
 * Pager pages for ZoomCollageActivity, one ImageView per entry of the list that MediaSelection
 * returns at construction. Picasso fills each page from the entry's path. The share, set-as,
 * open-with, edit, details and delete actions take a pager position and resolve it through fileAt.
 * deleteItem removes the entry from that same list, then keeps the activity's imageCount and title
 * in step or closes the activity.
 */
package com.application.filemanager.custom;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.application.filemanager.custom.mediachooser.MediaItem;
import com.application.fileops.FileUtils;
import com.squareup.picasso.Picasso;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.List;

/**
 * Pages of ZoomCollageActivity: one image of the selected albums each, and the actions the viewer
 * offers on the image shown.
 */
public class MediaViewerAdapter extends PagerAdapter {

    private final ZoomCollageActivity activity;
    private final List<MediaItem> items;

    public MediaViewerAdapter(ZoomCollageActivity activity) {
        this.activity = activity;
        // The list is fetched once here; its size is the page count, and every later removal goes
        // through this reference.
        this.items = MediaSelection.getInstance().getSelectedAlbums();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        // fit() sizes the decode to the ImageView and centerInside shows the whole image; a load
        // failure shows card_image_error.
        Picasso.with(activity).load(fileAt(position)).fit().centerInside().error(R.drawable.card_image_error).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt after a delete, so none keeps the image it showed before.
     */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every
        // page, so the pages after a removed one shift down by one.
        return POSITION_NONE;
    }

    private File fileAt(int position) {
        return new File(items.get(position).path);
    }

    private void startChooser(Intent intent) {
        // A chooser with a null title, used by the set-as, open-with and edit actions; sharing
        // passes its own title instead.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public void shareItem(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileAt(position)));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /**
     * Offers the image to apps that set it as wallpaper or contact photo.
     */
    public void setImage(int position) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(Uri.fromFile(fileAt(position)), "image/*");
        intent.putExtra("mimeType", "image/*");
        startChooser(intent);
    }

    public void openWith(int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(fileAt(position)), "image/*");
        startChooser(intent);
    }

    public void editImage(int position) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.fromFile(fileAt(position)), "image/*");
        startChooser(intent);
    }

    public void showDetails(int position) {
        File file = fileAt(position);
        // Three blocks separated by blank lines: formatted size, absolute path, and last-modified
        // time.
        String message = activity.getString(R.string.size_s, FileUtils.formatSize(file)) + "\n\n"
                + activity.getString(R.string.path_s, file.getAbsolutePath()) + "\n\n"
                + activity.getString(R.string.lastmodified_s, FileUtils.getLastModified(file.getAbsolutePath()));
        new AlertDialog.Builder(activity).setTitle(file.getName()).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Deletes the file and its MediaStore row and drops its page; the viewer closes when no page
     * is left.
     */
    public void deleteItem(ViewPager pager, int position) {
        // When FileUtils.deleteFile reports failure, the list, the count and the pages stay as
        // they were.
        if (!FileUtils.deleteFile(activity, fileAt(position)))
            return;
        // The entry is removed before notifyDataSetChanged, so getCount already gives the new size
        // when the pager rebuilds its pages.
        items.remove(position);
        activity.imageCount = items.size();
        notifyDataSetChanged();
        // With the last image gone there is nothing to page through, so the activity finishes
        // instead of updating the title.
        if (items.isEmpty())
            activity.finish();
        else
            activity.setTitle((pager.getCurrentItem() + 1) + "/" + activity.imageCount);
    }
}
