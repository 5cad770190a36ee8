/*
 * Fills one list row for each File. Folders show their child count and a type icon; other files
 * show a formatted size and a bitmap from the shared AppCache. createView inflates each row once,
 * tags it with a ViewHolder that caches child lookups, and applies the adapter's font. getView
 * then binds a recycled or fresh row to the item at that position.
 */
package com.application.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.fileops.AppCache;
import com.application.fileops.FileUtils;
import com.application.fileops.ViewHolder;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.List;

public class FileListAdapter extends FontAdapter<File>
{
    protected final int layoutRes;
    final AppCache thumbnails;

    public FileListAdapter(Context context, int resource, List<File> objects, AppCache thumbnails)
    {
        super(context, resource, objects);
        layoutRes = resource;
        this.thumbnails = thumbnails;
    }

    /**
     * Hook that lets subclasses choose a layout per position; the base version returns the
     * constructor's resource.
     */
    protected int getLayoutRes(int position)
    {
        return layoutRes;
    }

    protected View createView(int position, ViewGroup parent)
    {
        View v = ((LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(getLayoutRes(position), parent, false);
        // Stored as the tag so getView can cast it back for recycled rows without new findViewById
        // calls.
        v.setTag(new ViewHolder(v));
        applyFont(v);
        return v;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only newly inflated rows get the font here; recycled rows already carry it from when
        // they were created.
        View v = convertView == null ? createView(position, parent) : convertView;
        ViewHolder holder = (ViewHolder)v.getTag();
        File file = getItem(position);
        TextView tvName = holder.findView(R.id.tvFileName);
        TextView tvDetails = holder.findView(R.id.tvFileDetails);
        ImageView imageView = holder.findView(R.id.imgFileIcon);
        tvName.setText(file.getName());

        if (file.isDirectory())
        {
            int childrenCount = FileUtils.countChildren(file);

            // A count of 0 shows the empty-folder text; otherwise the count fills the folder
            // string's placeholder, so 5 formats that string with 5.
            if (childrenCount == 0)
            {
                tvDetails.setText(R.string.folder_empty);
            } else
            {
                tvDetails.setText(getContext().getString(R.string.folder, childrenCount));
            }

            imageView.setImageResource(
                    FileUtils.getFileIcon(file)
            );
        } else
        {
            tvDetails.setText(getContext().getString(R.string.size_s, FileUtils.formatSize(file)));

            // Both branches set the text and the image, so a recycled row never keeps a previous
            // file's details.
            Bitmap bitmap = thumbnails.getThumbnail(file);
            imageView.setImageBitmap(bitmap);
        }

        return v;
    }
}
