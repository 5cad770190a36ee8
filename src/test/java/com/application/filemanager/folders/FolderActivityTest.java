/*
 * Exercises the folder browser: each test lays out files under a temporary root or under external
 * storage, opens FolderActivity either from the internal-storage card or directly with a
 * "directory" extra, and reads the list back as text rows. rows renders every adapter position as
 * "name details icon", and tap clicks the row whose File has the given name, so both helpers go
 * through the adapter rather than through the children on screen. Before each test, hidden files
 * are turned off and the FileClipboard singleton is cleared, because both live in static fields
 * and would otherwise carry over between tests.
 */
package com.application.filemanager.folders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.application.filemanager.clipboard.ClipAction;
import com.application.filemanager.clipboard.FileClipboard;

import file.filemanagerpro.filemanagefree2018.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standins.AppStart;
import standins.HostStandIns;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Files.place;
import static testutil.Files.text;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    @Before
    public void reset() {
        MainActivity.showHidden = false;
        // Setting the static field named instance to null by reflection means no clipboard content
        // from an earlier test is still set.
        ReflectionHelpers.setStaticField(FileClipboard.class, "instance", null);
    }

    @Test
    public void browsesFoldersOpensFilesAndClimbsBack() throws Exception {
        File root = files.getRoot();
        // Sub holds a single file, so its row reads "1 items" and shows the folder icon.
        place(new File(root, "Docs/Sub"), "deep.txt");
        java.nio.file.Files.write(new File(root, "Docs/a_small.txt").toPath(), new byte[10]);
        // 5000 bytes is shown as 4.9KB (5000 / 1024 ≈ 4.88) and 10 bytes as 0.0KB; the names sort
        // opposite to the sizes, so the expected order shows that files are sorted by size with
        // the largest first.
        java.nio.file.Files.write(new File(root, "Docs/z_big.pdf").toPath(), new byte[5000]);
        // .hidden does not appear in the rows because showHidden was set to false in reset.
        place(new File(root, "Docs"), ".hidden");
        Activity home = AppStart.launch(root);

        home.findViewById(R.id.rl_internal).performClick();
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(folder, "Docs");
        // folders first, then the larger file
        assertEquals(asList("Sub 1 items ic_folder", "z_big.pdf Size: 4.9KB", "a_small.txt Size: 0.0KB"), rows(folder));

        tap(folder, "z_big.pdf");
        Intent view = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Only the path of the data URI is compared, and it must match the file's location under
        // external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Docs/z_big.pdf").getPath(), view.getData().getPath());

        // The first back climbs from Docs to the storage root and keeps the screen open; the
        // second, at the start folder, finishes the activity.
        folder.onBackPressed();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), text(folder, R.id.txt_path));
        assertFalse(folder.isFinishing());
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void withoutDirectoryOpensTheStartFolderAndReportsAMissingOne() throws Exception {
        HostStandIns.install();
        place(Environment.getExternalStorageDirectory(), ".nomedia");
        // With the static flag on, .nomedia is listed among the root's files.
        MainActivity.showHidden = true;
        // With no intent extras, the screen opens at the external storage root.
        FolderActivity start = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), text(start, R.id.txt_path));
        assertTrue(rows(start).contains(".nomedia Size: 2.0KB"));

        File missing = new File(files.getRoot(), "gone");
        // A directory that does not exist produces the "Cannot open" toast and an empty list; the
        // test does not require the screen to finish.
        FolderActivity broken = Robolectric.buildActivity(FolderActivity.class,
                new Intent().putExtra("directory", missing.getPath())).setup().get();
        assertEquals("Cannot open " + missing.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(broken).size());
    }

    @Test
    public void pasteCopiesAFolderButRefusesATakenNameAndAFolderIntoItself() throws Exception {
        HostStandIns.install();
        File storage = Environment.getExternalStorageDirectory();
        File docs = new File(storage, "Docs");
        File kept = place(docs, "keep.txt");
        place(new File(docs, "Sub/Inner"), "deep.txt");
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class,
                new Intent().putExtra("directory", storage.getPath())).setup().get();
        FileClipboard clipboard = FileClipboard.getInstance(folder);

        tap(folder, "Docs");
        // keep.txt already lives in Docs, so pasting it there is refused with a toast and nothing
        // is overwritten.
        clipboard.setClipboard(asList(kept), ClipAction.Copy);
        folder.onOptionsItemSelected(new RoboMenuItem(R.id.menu_paste));
        // The paste runs off the main thread, so the test counts toasts to know when each attempt
        // has ended.
        AppStart.runUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("File keep.txt already exists in destination", ShadowToast.getTextOfLatestToast());

        // The browser is now inside Docs/Sub, so pasting Docs here would place a folder inside
        // itself.
        tap(folder, "Sub");
        clipboard.setClipboard(asList(docs), ClipAction.Copy);
        folder.onOptionsItemSelected(new RoboMenuItem(R.id.menu_paste));
        AppStart.runUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Cannot paste Docs into itself", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(docs, "Sub/Docs").exists());

        // Two back presses climb from Docs/Sub to the storage root.
        folder.onBackPressed();
        folder.onBackPressed();
        // Copying Sub into the root copies it recursively and leaves the source in place; a
        // successful paste finishes the screen with RESULT_OK.
        clipboard.setClipboard(asList(new File(docs, "Sub")), ClipAction.Copy);
        folder.onOptionsItemSelected(new RoboMenuItem(R.id.menu_paste));
        AppStart.runUntil(folder::isFinishing);
        assertTrue(new File(storage, "Sub/Inner/deep.txt").isFile());
        assertTrue(new File(docs, "Sub/Inner/deep.txt").isFile());
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
    }

    /** Each row's name, detail line and icon, as the list shows them. */
    static List<String> rows(Activity folder) {
        ListView list = (ListView) folder.findViewById(R.id.list_files);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView builds a new row for every position, so rows outside
            // the visible area are read as well.
            View row = adapter.getView(i, null, list);
            // The cast assumes every icon is a BitmapDrawable; an icon with a null bitmap adds
            // nothing, and any other adds the resource entry name, such as ic_folder.
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.imgFileIcon)).getDrawable();
            rows.add(shown(row, R.id.tvFileName) + " " + shown(row, R.id.tvFileDetails) + (icon.getBitmap() == null ? ""
                    : " " + folder.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId())));
        }
        return rows;
    }

    /**
     * Clicks the first row whose File has exactly this name, passing the same value as both
     * position and id.
     */
    static void tap(Activity folder, String name) {
        ListView list = (ListView) folder.findViewById(R.id.list_files);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // A missing name fails the test with the rows as they are now, which shows what the folder
        // actually lists.
        throw new AssertionError(name + " not listed in " + rows(folder));
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
