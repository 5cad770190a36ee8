/*
 * Draws navigation drawer entries in two layouts chosen by each item's getViewType: 0 gives a file
 * row with name, details and icon, and 1 a plain one-line text row. Views are recycled per type
 * with a ViewHolder tag, and fonts are applied only when a view is first inflated.
 */
package com.application.filemanager.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.fileops.ViewHolder;
import com.application.filemanager.FontAdapter;

import file.filemanagerpro.filemanagefree2018.R;

import java.util.List;

public class DrawerAdapter extends FontAdapter<DrawerItem> {

    @Override
    public int getViewTypeCount() {
        // ListView needs getItemViewType to return 0 or 1 with this count; any other value makes
        // getView throw.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        return getItem(position).getViewType();
    }

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            switch (getItemViewType(position)) {
                case 0:
                    view = inflater.inflate(R.layout.draweritem, parent, false);
                    break;
                case 1:
                    view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                    break;
                default:
                    throw new RuntimeException("Nav drawer item does not conform to available view types");
            }
            holder = new ViewHolder(view);
            view.setTag(holder);
            convertView = view;

            // Recycled views keep the font from their first inflation.
            applyFont(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DrawerItem item = getItem(position);
        // Binding runs on new and recycled views alike, so text and icon always match the current
        // item.
        switch (getItemViewType(position)) {
            case 0:
                TextView fileNameTextView = (TextView) holder.findView(R.id.tvFileName);
                TextView fileDetailsTextView = (TextView) holder.findView(R.id.tvFileDetails);
                ImageView imgFileIcon = (ImageView) holder.findView(R.id.imgFileIcon);
                fileNameTextView.setText(item.getTitle(getContext()));
                fileDetailsTextView.setText(item.getSubTitle(getContext()));
                ((FileDrawerItem) item).setImageToView(imgFileIcon);
                break;
            case 1:
                TextView tv = (TextView) holder.findView(android.R.id.text1);
                tv.setText(item.getTitle(getContext()));
                break;
        }
        return convertView;
    }
}
