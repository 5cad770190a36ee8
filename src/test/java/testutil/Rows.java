/*
 * row scans the list's attached child views for a txt_medianame text equal to the name. tap turns
 * that child into its adapter position and clicks it through the list, as a user's tap would.
 */
package testutil;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import file.filemanagerpro.filemanagefree2018.R;

/** The media lists' cells, found by the name they show (txt_medianame), since equal dates leave their order open. */
public final class Rows {

    private Rows() {
    }

    public static View row(AbsListView list, String name) {
        // Only the children laid out now are searched, so a row scrolled out of view raises the
        // AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child must contain a txt_medianame view; otherwise getText throws a
            // NullPointerException.
            TextView text = list.getChildAt(i).findViewById(R.id.txt_medianame);
            if (text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the named cell as a user does. */
    public static void tap(AbsListView list, String name) {
        View row = row(list, name);
        // The adapter position differs from the child index once the list is scrolled. The row id
        // is passed as 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }
}
