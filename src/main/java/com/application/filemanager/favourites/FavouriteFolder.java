/*
 * Represents a favourite directory as a drawer item, holding its absolute path, a display label
 * and an optional sort position. Equality and hashing are based on the stored path, so two
 * favourites for the same folder are interchangeable. Sorting is by the nullable order, and
 * folders without one sort first.
 */
package com.application.filemanager.favourites;

import android.content.Context;

import com.a.a.b_2;
import com.a.a.f;
import com.application.filemanager.drawer.FileDrawerItem;

import java.io.File;

public class FavouriteFolder extends FileDrawerItem implements
        Comparable<FavouriteFolder> {

    @f
    private String path;

    private String label;


    @b_2("item_order")
    Integer order;

    public FavouriteFolder()
    {
    }

    /**
     * Fails with a RuntimeException at construction unless the File is a directory. The path is
     * stored in absolute form, so a relative File is resolved against the working directory.
     */
    public FavouriteFolder(File f, String label)
    {
        this();

        if (!f.isDirectory() )
        {
            throw new RuntimeException(f.getName() + " is not a directory");
        }

        path = f.getAbsolutePath();
        this.label = label;
    }

    /**
     * The label defaults to the folder's own name, so a File for /sdcard/Music gets the label
     * "Music".
     */
    public FavouriteFolder(File f)
    {
        this(f, f.getName());
    }

    public FavouriteFolder(String absolutePath, String label)
    {
        this(new File(absolutePath), label);
    }

    @Override
    public File getFile()
    {
        return new File(path);
    }

    @Override
    public boolean equals(Object o)
    {
        // Another favourite is compared by its stored path string, and a File is compared against
        // new File(path). Any other object falls back to super.equals.
        if (o instanceof FavouriteFolder)
        {
            return ((FavouriteFolder) o).path.equals(path);
        }
        else if (o instanceof File)
        {
            return o.equals(getFile());
        }
        return super.equals(o);
    }

    @Override
    public String toString()
    {
        return label;
    }

    @Override
    public int hashCode()
    {
        return getFile().hashCode();
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public Integer getOrder()
    {
        return order;
    }

    /**
     * The order stays null until setOrder is called, so this is false for a newly built favourite.
     */
    public boolean hasValidOrder()
    {
        return order != null;
    }

    public boolean exists()
    {
        return getFile().exists();
    }

    @Override
    public int compareTo(FavouriteFolder other)
    {
        // A folder with no order compares as smaller, and one with an order compares as larger
        // than one without. Two folders with no order compare as equal.
        return order == null ? (other.order == null ? 0 : -1) : other.order == null ? 1 : order
                .compareTo(other.order);
    }

    @Override
    public CharSequence getTitle(Context c)
    {
        return label;
    }


}
