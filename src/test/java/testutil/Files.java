/*
 * Test helpers: place writes a file of 2048 zero bytes, creating its folder first, and text
 * returns what a TextView with a given id shows.
 */
package testutil;

import android.app.Activity;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Small helpers the tests share: files placed on disk, texts read off a screen. */
public final class Files {

    private Files() {
    }

    /** Writes a 2 KB file NAME in DIR (made if missing). */
    public static File place(File dir, String name) throws IOException {
        // The result of mkdirs is ignored. If the folder can't be made, the FileOutputStream below
        // throws instead.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    public static String text(Activity activity, int id) {
        // A missing id gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
