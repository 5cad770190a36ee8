/*
 * Robolectric tests that reach the image viewer from the home screen through the Images list and
 * the Camera folder. They check what the viewer's menu items and buttons send, what its details
 * dialog shows, and how deleting an image changes the pager and the result it returns.
 * openViewerAt places three images, walks the screens and keeps the media list in a field. The
 * delete test then feeds the viewer's result back into that list and checks the grid behind it.
 */
package com.application.filemanager.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.application.filemanager.folders.MediaActivity;
import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standins.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Files.place;
import static testutil.Rows.row;
import static testutil.Rows.tap;
import static testutil.Screens.texts;

@RunWith(RobolectricTestRunner.class)
public class ZoomCollageActivityTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    /**
     * Set by openViewerAt, so it is only usable after that call; the delete test feeds the
     * viewer's result back to it.
     */
    private MediaActivity media;

    @Test
    public void menuAndButtonsActOnTheImageShown() throws Exception {
        ZoomCollageActivity viewer = openViewerAt("b.jpg");
        // The expected URI is built under external storage, so the viewer must resolve the tapped
        // image to that location.
        File b = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.jpg");
        // items and actions are parallel arrays: menu item i must send the action at index i.
        int[] items = {R.id.menu_shareimage, R.id.menu_setimage, R.id.menu_openwith, R.id.menu_imageedit};
        String[] actions = {Intent.ACTION_SEND, Intent.ACTION_ATTACH_DATA, Intent.ACTION_VIEW, Intent.ACTION_EDIT};
        for (int i = 0; i < items.length; i++) {
            viewer.onOptionsItemSelected(new RoboMenuItem(items[i]));
            Intent sent = chosen(viewer);
            assertEquals(actions[i], sent.getAction());
            assertEquals("image/*", sent.getType());
            // Share carries the image in EXTRA_STREAM, while set, open-with and edit carry it as
            // the intent's data, hence the index test.
            assertEquals(Uri.fromFile(b), i == 0 ? sent.getParcelableExtra(Intent.EXTRA_STREAM) : sent.getData());
        }
        // The buttons must send the same actions as the menu items; each chosen() call consumes
        // one started intent, so every click is paired with one check.
        viewer.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_SEND, chosen(viewer).getAction());
        viewer.findViewById(R.id.set_image).performClick();
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(viewer).getAction());

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details));
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("b.jpg", shadowOf(details).getTitle().toString());
        String message = shadowOf(details).getMessage().toString();
        assertTrue(message.contains(b.getAbsolutePath()));
        // The size check expects the placed file to be 2048 bytes, formatted the way FileUtils
        // formats sizes.
        assertTrue(message.contains(FileUtils.formatFileSize(2048)));
        assertTrue(message.contains(FileUtils.formatDate(b.lastModified())));
    }

    @Test
    public void deleteRemovesTheFileAndItsPageAndBackReturnsThePosition() throws Exception {
        ZoomCollageActivity viewer = openViewerAt("b.jpg");
        File b = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.jpg");
        ViewPager pager = viewer.findViewById(R.id.pager);
        viewer.findViewById(R.id.delete).performClick();
        assertFalse(b.exists());
        // Three images were placed, so removing b must leave exactly two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // The title is the 1-based page over the page count: current item 0 gives "1/2", item 1
        // gives "2/2".
        assertEquals((pager.getCurrentItem() + 1) + "/2", viewer.getSupportActionBar().getTitle().toString());

        pager.setCurrentItem(1, false);
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Back finishes with RESULT_OK and reports the pager index under "leftpos", here 1.
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("leftpos", -1));

        // the folder's images behind it: the rest, each opening itself, and select all counts them
        shadowOf(media).receiveResult(viewer.getIntent(), Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        GridView grid = media.findViewById(R.id.gridViewFromMediaChooser);
        List<String> names = texts(grid, R.id.txt_medianame);
        // The grid's row order is not what is checked, so the names are sorted before comparing.
        names.sort(null);
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), names);
        tap(grid, "c.jpg");
        int at = shadowOf(media).getNextStartedActivity().getIntExtra("selectedindex", -1);
        // The index sent with "selectedindex" points into MediaSelection's album list, so the path
        // found there must be c.jpg's.
        assertEquals(new File(b.getParentFile(), "c.jpg").getPath(), MediaSelection.getInstance().getSelectedAlbums().get(at).path);
        // The long click starts selection mode, which select all needs.
        row(grid, "a.jpg").performLongClick();
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_selectAll));
        // Runs the updates posted to the main looper so the count text is on screen before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.screenTexts(media.getWindow().getDecorView()).contains("2 objects"));
    }

    /** Home, Images, the Camera folder, then a tap on the image NAME. */
    private ZoomCollageActivity openViewerAt(String name) throws Exception {
        // The same three images are placed on every call; a, b and c give the viewer a middle page
        // to open and delete.
        for (String image : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            place(new File(files.getRoot(), "DCIM/Camera"), image);
        }
        Activity home = AppStart.launch(files.getRoot());
        home.findViewById(R.id.ll_images).performClick();
        media = Robolectric.buildActivity(MediaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        tap(media.findViewById(R.id.gridViewFromMediaChooser), "Camera");
        // The folder's images appear later than the tap, so this waits until the name is on
        // screen; tapping earlier would find no row.
        AppStart.runUntil(() -> AppStart.screenTexts(media.getWindow().getDecorView()).contains(name));
        tap(media.findViewById(R.id.gridViewFromMediaChooser), name);
        // The viewer is built from the intent the media list started, so it sees the same extras a
        // real launch would.
        return Robolectric.buildActivity(ZoomCollageActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
    }

    /**
     * Fails unless the next started intent is a chooser, then returns the intent it wraps; each
     * call consumes one started intent.
     */
    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
