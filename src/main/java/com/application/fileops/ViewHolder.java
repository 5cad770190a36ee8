/*
 * Caches one row's child views by id, so repeated lookups skip findViewById after the first.
 */
package com.application.fileops;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder
{
    final View root;
    /**
     * Sized for three entries, matching the three views FileListAdapter fetches per row.
     */
    final SparseArray<View> cachedViews = new SparseArray<View>(3);

    public ViewHolder(View root)
    {
        this.root = root;
    }

    public <T extends View> T findView(int id)
    {
        View v = cachedViews.get(id);
        if (v == null)
        {
            cachedViews.put(id, v = root.findViewById(id));
            // A missing id throws at once instead of returning null, so a wrong layout fails while
            // the row is being filled.
            if (v == null)
                throw new NullPointerException("Cannot find requested view id " + String.valueOf(id));
        }
        // Unchecked cast: a mismatched target type fails with ClassCastException where the caller
        // assigns the result.
        return (T)v;
    }
}
