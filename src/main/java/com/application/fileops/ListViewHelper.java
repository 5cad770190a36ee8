/*
 * Static configure hook for a list view and its activity; the body leaves both unchanged.
 */
package com.application.fileops;

import android.app.Activity;
import android.widget.AbsListView;

public class ListViewHelper
{
    public static void configure(AbsListView v, Activity activity)
    {
    }
}
