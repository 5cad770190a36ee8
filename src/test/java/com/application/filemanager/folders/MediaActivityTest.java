/*
 * Covers the media chooser: the image, video and WhatsApp tiles open MediaActivity on a grid of
 * folders with counts, a tap opens a folder's files, and from there a tap opens the viewer or the
 * player. The tests also cover the grid/list switch, long-press selection with its toggles, limit
 * and select all, delete and rename, and the result intent that carries the selected paths.
 * FileUtils.useGridView and the FileLimits statics are reset both before and after each test,
 * because selection counting and view mode live in static fields. Each test sets home before
 * calling open, and screen reads every text in the window, so the checks work in either view.
 */
package com.application.filemanager.folders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.application.filemanager.custom.ZoomCollageActivity;
import com.application.filemanager.custom.mediachooser.FileLimits;
import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standins.AppStart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Files.place;
import static testutil.Rows.row;
import static testutil.Rows.tap;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    /**
     * Set by each test before open is called; open clicks its tiles.
     */
    private Activity home;

    @Before
    @After
    public void reset() {
        FileUtils.useGridView = true;
        FileLimits.selectedCount = 0;
        // A high limit keeps selection unrestricted; one test lowers it to 1.
        FileLimits.MAX_SELECTION = 1000;
    }

    @Test
    public void imagesShowTheFoldersThenAFoldersImagesThenTheViewerAtTheTappedOne() throws Exception {
        File root = files.getRoot();
        place(new File(root, "DCIM/Camera"), "a.jpg");
        place(new File(root, "DCIM/Camera"), "b.jpg");
        place(new File(root, "Pictures"), "c.png");
        home = AppStart.launch(root);
        MediaActivity media = open(R.id.ll_images);
        // Folders are listed as "name (count)": Camera holds a.jpg and b.jpg, Pictures holds
        // c.png.
        assertTrue(screen(media).containsAll(Arrays.asList("Camera (2)", "Pictures (1)")));

        tap(grid(media), "Camera");
        // A folder's files load asynchronously, so the test waits for them; the action bar then
        // takes the folder's name.
        AppStart.runUntil(() -> screen(media).contains("a.jpg"));
        assertEquals("Camera", media.getSupportActionBar().getTitle().toString());
        assertTrue(screen(media).containsAll(Arrays.asList("a.jpg", "b.jpg")));
        assertFalse(screen(media).contains("c.png"));

        // The position is read before the tap because the order is not asserted; the viewer opens
        // at that index and titles itself with the 1-based position, so with at = 1 the title is
        // "2/2" and moving to page 0 gives "1/2".
        int at = grid(media).getPositionForView(row(grid(media), "b.jpg"));
        tap(grid(media), "b.jpg");
        ZoomCollageActivity viewer = Robolectric.buildActivity(ZoomCollageActivity.class,
                shadowOf(media).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(at, pager.getCurrentItem());
        assertEquals((at + 1) + "/2", viewer.getSupportActionBar().getTitle().toString());
        pager.setCurrentItem(1 - at, false);
        assertEquals((2 - at) + "/2", viewer.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void videosShowTheFoldersThenAFoldersVideosAndATapPlaysIt() throws Exception {
        File root = files.getRoot();
        place(new File(root, "Movies"), "clip.mp4");
        place(new File(root, "Movies"), "b.3gp");
        place(new File(root, "Camera"), "c.mp4");
        home = AppStart.launch(root);
        MediaActivity media = open(R.id.ll_videos);
        assertTrue(screen(media).containsAll(Arrays.asList("Movies (2)", "Camera (1)")));

        tap(grid(media), "Movies");
        AppStart.runUntil(() -> screen(media).contains("clip.mp4"));
        assertEquals("Movies", media.getSupportActionBar().getTitle().toString());
        // Each of the two videos shows a 0:00 duration.
        assertEquals(2, Collections.frequency(screen(media), "0:00"));
        assertTrue(screen(media).containsAll(Arrays.asList("clip.mp4", "b.3gp")));
        assertFalse(screen(media).contains("c.mp4"));
        ImageView thumb = row(grid(media), "clip.mp4").findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
        // The thumbnail is set later; for these files it is the ic_cat_video drawable.
        AppStart.runUntil(() -> thumb.getDrawable() != null);
        assertEquals(R.drawable.ic_cat_video, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        tap(grid(media), "clip.mp4");
        Intent play = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4").getPath(), play.getData().getPath());
    }

    @Test
    public void whatsAppShowsTheWhatsAppImagesOnly() throws Exception {
        File root = files.getRoot();
        place(new File(root, "WhatsApp/Media/WhatsApp Images"), "IMG-1.jpg");
        place(new File(root, "DCIM"), "d.jpg");
        home = AppStart.launch(root);
        MediaActivity media = open(R.id.ll_whatsapp);
        // WhatsApp goes straight to the images of its own folder, titled "WhatsApp Images", and
        // DCIM images are left out.
        assertEquals("WhatsApp Images", media.getSupportActionBar().getTitle().toString());
        assertTrue(screen(media).contains("IMG-1.jpg"));
        assertFalse(screen(media).contains("d.jpg"));
    }

    @Test
    public void changeViewSwitchesBetweenGridAndListAndTheNextScreenFollows() throws Exception {
        place(new File(files.getRoot(), "DCIM/Camera"), "a.jpg");
        home = AppStart.launch(files.getRoot());
        MediaActivity media = open(R.id.ll_images);
        RoboMenuItem item = new RoboMenuItem(R.id.menu_changeView);
        media.onOptionsItemSelected(item);
        // One press shows switcher child 0 and sets the item's icon to asus_ic_grid_view_click.
        assertEquals(0, ((ViewSwitcher) media.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        assertEquals(R.drawable.asus_ic_grid_view_click, shadowOf(item.getIcon()).getCreatedFromResId());

        ListView folders = media.findViewById(R.id.listViewFromMediaChooser);
        // In list mode the folders appear in the list view, whose rows appear only after layout.
        AppStart.runUntil(() -> folders.getChildCount() > 0);
        tap(folders, "Camera");
        // List rows show more than the name, so the match is on the prefix "a.jpg ".
        AppStart.runUntil(() -> screen(media).stream().anyMatch(line -> line.startsWith("a.jpg ")));
        // The opened folder follows the mode chosen on the folder screen; a second press returns
        // to child 1 and the other icon.
        assertEquals(0, ((ViewSwitcher) media.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        media.onOptionsItemSelected(item);
        assertEquals(1, ((ViewSwitcher) media.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        assertEquals(R.drawable.asus_ic_list_view_click, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    @Test
    public void longPressSelectsTapsToggleSelectAllAndDeleteRemovesTheFolder() throws Exception {
        File root = files.getRoot();
        place(new File(root, "DCIM/Camera"), "a.jpg");
        place(new File(root, "Pictures"), "c.png");
        home = AppStart.launch(root);
        MediaActivity media = open(R.id.ll_images);
        GridView grid = grid(media);
        // A long press starts the selection and hides the switch button; plain taps then toggle
        // single cells, the first select all checks every cell and the second clears them all.
        row(grid, "Camera").performLongClick();
        assertEquals(View.INVISIBLE, media.switchViewButton.getVisibility());
        assertTrue(checked(grid, "Camera"));
        tap(grid, "Pictures");
        assertTrue(checked(grid, "Pictures"));
        tap(grid, "Pictures");
        assertFalse(checked(grid, "Pictures"));
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_selectAll));
        assertTrue(checked(grid, "Pictures"));
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_selectAll));
        assertFalse(checked(grid, "Camera") || checked(grid, "Pictures"));

        // Deleting the selected folder removes it from disk and from the grid, while Camera keeps
        // its count.
        row(grid, "Pictures").performLongClick();
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.runUntil(() -> !screen(media).contains("Pictures (1)"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures").exists());
        assertTrue(screen(media).contains("Camera (1)"));
    }

    @Test
    public void renameShowsTheNewNameAlsoAfterADeleteAndASecondRename() throws Exception {
        place(new File(files.getRoot(), "DCIM/Camera"), "a.jpg");
        place(new File(files.getRoot(), "DCIM/Camera"), "b.jpg");
        home = AppStart.launch(files.getRoot());
        MediaActivity media = open(R.id.ll_images);
        tap(grid(media), "Camera");
        AppStart.runUntil(() -> screen(media).contains("a.jpg"));
        // Deleting a.jpg and then renaming twice checks that each rename reaches the current file:
        // in the end the folder holds only d.jpg.
        row(grid(media), "a.jpg").performLongClick();
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.runUntil(() -> !screen(media).contains("a.jpg"));

        rename(media, "b.jpg", "c.jpg");
        rename(media, "c.jpg", "d.jpg");
        assertEquals("File renamed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(media).contains("d.jpg"));
        assertArrayEquals(new String[]{"d.jpg"}, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list());
    }

    @Test
    public void selectionStopsAtTheLimitAndTheCountStartsAgainWhenTheSelectionEnds() throws Exception {
        // With a limit of 1, the tap on a second cell is refused with a toast and leaves it
        // unchecked.
        FileLimits.MAX_SELECTION = 1;
        place(new File(files.getRoot(), "DCIM/Camera"), "a.jpg");
        place(new File(files.getRoot(), "Pictures"), "c.png");
        home = AppStart.launch(files.getRoot());
        MediaActivity media = open(R.id.ll_images);
        GridView grid = grid(media);
        row(grid, "Camera").performLongClick();
        tap(grid, "Pictures");
        assertEquals("You can select at most  1 file", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(grid, "Pictures"));

        // Two select-alls end the selection; the long press that follows is accepted, which shows
        // that ending a selection resets FileLimits.selectedCount.
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_selectAll));
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_selectAll));
        row(grid, "Pictures").performLongClick();
        assertTrue(checked(grid, "Pictures"));
    }

    @Test
    public void backEndsTheSelectionAndTheResultHoldsOnlyTheItemsSelectedNow() throws Exception {
        place(new File(files.getRoot(), "DCIM/Camera"), "a.jpg");
        place(new File(files.getRoot(), "DCIM/Camera"), "b.jpg");
        place(new File(files.getRoot(), "Pictures"), "c.png");
        home = AppStart.launch(files.getRoot());
        MediaActivity media = open(R.id.ll_images);
        // reselect leaves a selection active, so the first back only ends it; the next tap then
        // opens the folder normally.
        reselect(media, "Camera", "Pictures", "Pictures/c.png");
        media.onBackPressed();
        tap(grid(media), "Camera");
        AppStart.runUntil(() -> screen(media).contains("a.jpg"));
        reselect(media, "a.jpg", "b.jpg", "DCIM/Camera/b.jpg");
        // In the folder, back ends the selection, then goes up to the folder grid, and only the
        // third back finishes.
        media.onBackPressed();
        media.onBackPressed();
        assertFalse(media.isFinishing());
        media.onBackPressed();
        assertTrue(media.isFinishing());
    }

    @Test
    public void backEndsAVideoSelectionAndTheResultHoldsOnlyTheItemsSelectedNow() throws Exception {
        place(new File(files.getRoot(), "Movies"), "clip.mp4");
        place(new File(files.getRoot(), "Movies"), "b.3gp");
        place(new File(files.getRoot(), "Camera"), "c.mp4");
        home = AppStart.launch(files.getRoot());
        MediaActivity media = open(R.id.ll_videos);
        reselect(media, "Movies", "Camera", "Camera/c.mp4");
        media.onBackPressed();
        tap(grid(media), "Movies");
        AppStart.runUntil(() -> screen(media).contains("clip.mp4"));
        // The same steps on videos must give the same result list.
        reselect(media, "clip.mp4", "b.3gp", "Movies/b.3gp");
    }

    @Test
    public void thumbnailsLoadAndAnEmptyCategoryShowsTheEmptyMessage() throws Exception {
        place(new File(files.getRoot(), "DCIM/Camera"), "a.jpg");
        home = AppStart.launch(files.getRoot());
        MediaActivity images = open(R.id.ll_images);
        ImageView cover = row(grid(images), "Camera").findViewById(R.id.imageViewFromMediaChooserBucketRowView);
        // The cover is loaded later and scaled to the cell, so the test waits until the bitmap's
        // width equals the view's layout width.
        AppStart.runUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == cover.getLayoutParams().width);

        MediaActivity videos = open(R.id.ll_videos);
        // No videos were placed, so the media area is gone and the empty message shows instead.
        assertEquals(View.GONE, videos.findViewById(R.id.ll_media).getVisibility());
        assertTrue(videos.findViewById(R.id.nodatatextview).isShown());
        assertTrue(screen(videos).contains("Nothing found here"));
    }

    private MediaActivity open(int tile) {
        home.findViewById(tile).performClick();
        return Robolectric.buildActivity(MediaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridViewFromMediaChooser);
    }

    private static List<String> screen(Activity activity) {
        return AppStart.screenTexts(activity.getWindow().getDecorView());
    }

    private static boolean checked(GridView grid, String name) {
        // The looper is idled first so the redraw that updates the check mark has already run.
        shadowOf(Looper.getMainLooper()).idle();
        return row(grid, name).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility() == View.VISIBLE;
    }

    /**
     * Selects two cells, leaves the selection with back, selects the second again, then selects
     * all: the result lists what is selected at each step, and the shared count follows it.
     */
    private static void reselect(MediaActivity media, String first, String second, String secondPath) {
        GridView grid = grid(media);
        row(grid, first).performLongClick();
        tap(grid, second);
        // Back with an active selection ends it without leaving the screen, and the result then
        // lists no paths.
        media.onBackPressed();
        assertFalse(checked(grid, first) || checked(grid, second));
        assertTrue(result(media).isEmpty());
        row(grid, second).performLongClick();
        // After the new long press, the result holds only the path of the second cell.
        assertEquals(Collections.singletonList(new File(Environment.getExternalStorageDirectory(), secondPath).getPath()), result(media));
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_selectAll));
        assertEquals(2, result(media).size());
        // After select all, the shared count equals the two paths in the result.
        assertEquals(2, FileLimits.selectedCount);
    }

    private static List<String> result(MediaActivity media) {
        // The selected paths travel in the result intent as the string list "list".
        return shadowOf(media).getResultIntent().getStringArrayListExtra("list");
    }

    private static void rename(MediaActivity media, String from, String to) {
        row(grid(media), from).performLongClick();
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_rename));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(to);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename shows up in the grid later, so the helper waits for the new name before
        // returning.
        AppStart.runUntil(() -> screen(media).contains(to));
    }
}
