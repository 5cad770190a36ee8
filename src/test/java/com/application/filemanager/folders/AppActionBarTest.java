/*
 * Robolectric tests that drive the selection action mode of the category screens (DataActivity)
 * and the images bucket screen (MediaActivity) the way a user would. Each test places files under
 * a temporary root, launches the app on it through AppStart, opens a tile and long-presses a row
 * to start the mode. Menu items are then fired through the mode's own menu, and results are read
 * from started intents, broadcasts, dialogs, toasts and the files under external storage. Row
 * helpers find items by their shown name in whichever view the ViewSwitcher currently shows, and
 * reach the private actionMode field by reflection.
 */
package com.application.filemanager.folders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.application.filemanager.clipboard.FileClipboard;
import com.application.filemanager.custom.mediachooser.BucketItem;
import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standins.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Files.place;
import static testutil.Files.text;
import static testutil.Screens.open;
import static testutil.Screens.texts;

/** The selection's action mode on a category screen, started with a long press. */
@RunWith(RobolectricTestRunner.class)
public class AppActionBarTest {

    /**
     * A fresh root for every test. Files placed here are checked afterwards under the external
     * storage directory, so launching on this root makes them the storage the app lists.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    /**
     * Kept so that a test can open a second tile from the same start screen, as the delete test
     * does with Downloads.
     */
    private Activity home;

    /**
     * Each call places two audio files and launches a new start screen, then opens the Music tile.
     * Files placed earlier in the same test are also present in that launch.
     */
    private DataActivity music() throws Exception {
        place(new File(files.getRoot(), "Music"), "song.mp3");
        place(new File(files.getRoot(), "Music"), "tune.wav");
        home = AppStart.launch(files.getRoot());
        return open(home, R.id.ll_music, DataActivity.class);
    }

    /**
     * The switcher holds either the grid or the list. Every helper goes through the current child,
     * so the helpers keep working after a test switches views.
     */
    private static AdapterView<?> shownView(DataActivity screen) {
        return (AdapterView<?>) ((ViewSwitcher) screen.findViewById(R.id.viewswitcher)).getCurrentView();
    }

    /**
     * Index among the names the current view shows. A name that is not shown gives -1.
     */
    private static int position(DataActivity screen, String name) {
        return texts(shownView(screen), R.id.txt_medianame).indexOf(name);
    }

    /**
     * Calls the long-click listener directly, with a null row view and id 0, because that listener
     * is what starts the action mode.
     */
    private static void longPress(DataActivity screen, String name) {
        AdapterView<?> view = shownView(screen);
        view.getOnItemLongClickListener().onItemLongClick(view, null, position(screen, name), 0);
    }

    /**
     * Goes through the normal item click. While a mode is active, a tap toggles the row's
     * selection instead of opening it, as the share and extract tests rely on.
     */
    private static void tap(DataActivity screen, String name) {
        shownView(screen).performItemClick(null, position(screen, name), 0);
    }

    /** The names whose rows show the check mark. */
    private static List<String> checked(DataActivity screen) {
        List<String> names = new ArrayList<>();
        AdapterView<?> view = shownView(screen);
        // Runs pending main-thread work so that rows rebound after a selection change are in place
        // before their check marks are read. Only child views currently laid out are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (row.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility() == View.VISIBLE) {
                names.addAll(texts(row, R.id.txt_medianame));
            }
        }
        // Sorted so that assertions don't depend on row order.
        Collections.sort(names);
        return names;
    }

    /**
     * The mode is private to AppActionBar. Reading it from a DataActivity works because field.get
     * needs the screen to be an AppActionBar instance. It is null whenever no mode is active.
     */
    private static ActionMode mode(DataActivity screen) throws Exception {
        Field field = AppActionBar.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(screen);
    }

    private static void act(DataActivity screen, int item) throws Exception {
        // Fires the item as if picked from the bar. With no active mode, mode() returns null and
        // this throws a NullPointerException.
        mode(screen).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Resolves a path under external storage, where files placed under the temporary root are
     * found.
     */
    private File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @Test
    public void longPressSelectsAndSelectAllTogglesEverything() throws Exception {
        DataActivity screen = music();
        longPress(screen, "song.mp3");
        assertEquals(Arrays.asList("song.mp3"), checked(screen));
        // The mode's title counts the selection, so one long press gives "1 objects".
        assertEquals("1 objects", mode(screen).getTitle());

        act(screen, R.id.action_selectAll);
        assertEquals(Arrays.asList("song.mp3", "tune.wav"), checked(screen));
        assertEquals("2 objects", mode(screen).getTitle());
        assertEquals("Unselect all", mode(screen).getMenu().findItem(R.id.action_selectAll).getTitle());

        // With everything selected, the same item now unselects all; emptying the selection also
        // ends the mode.
        act(screen, R.id.action_selectAll);
        assertNull(mode(screen));
        assertEquals(Collections.emptyList(), checked(screen));
    }

    @Test
    public void shareSendsTheFilesWithTheirCombinedType() throws Exception {
        DataActivity screen = music();
        longPress(screen, "song.mp3");
        act(screen, R.id.action_share);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mpeg", send.getType());
        assertEquals(Uri.fromFile(file("Music/song.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The mode survives sharing, so this tap adds tune.wav to the selection rather than
        // opening it.
        tap(screen, "tune.wav");
        act(screen, R.id.action_share);
        send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("audio/*", send.getType());
        // Compared as sets because the test does not fix the order of the stream list.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(file("Music/song.mp3")), Uri.fromFile(file("Music/tune.wav")))),
                new HashSet<>(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
    }

    /**
     * Cut and copy both end the mode and open FolderActivity at the storage root, with request
     * code 1 for cut and 2 for copy (i + 1). The clipboard is a singleton, so it is cleared before
     * each round; otherwise the copy round would still see the cut file, and the last clear keeps
     * it empty for later tests.
     */
    @Test
    public void cutAndCopyPutTheFilesOnTheClipboardAndOpenTheFolderScreen() throws Exception {
        DataActivity screen = music();
        FileClipboard clipboard = FileClipboard.getInstance(screen);
        int[] actions = {R.id.action_cut, R.id.action_copy};
        for (int i = 0; i < actions.length; i++) {
            clipboard.clear();
            longPress(screen, "song.mp3");
            act(screen, actions[i]);
            assertEquals(Collections.singleton(file("Music/song.mp3")), clipboard.getFiles());
            assertNull(mode(screen));
            IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(i + 1, started.requestCode);
            assertEquals(FolderActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), started.intent.getStringExtra("directory"));
        }
        clipboard.clear();
    }

    /**
     * Sorts in place and returns the same list, so it can be used inside expressions.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    /**
     * Deletes one item through the confirm dialog and waits for the shown names to become exactly
     * left. The waiting is needed because the rows only change later, not when the button is
     * clicked. It then checks the toast and that the mode has ended.
     */
    private static void delete(final DataActivity screen, String name, final List<String> left) throws Exception {
        longPress(screen, name);
        act(screen, R.id.action_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete 1 items?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the sorted names match, so the toast and mode checks below run only after
        // the list has changed.
        AppStart.runUntil(() -> sorted(texts(shownView(screen), R.id.txt_medianame)).equals(left));
        assertEquals("1 files deleted", ShadowToast.getTextOfLatestToast());
        assertNull(mode(screen));
    }

    @Test
    public void deleteConfirmsDeletesAndDropsTheItemsAndTheirRows() throws Exception {
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            place(new File(files.getRoot(), "Download"), name);
        }
        // music() launches after the Download files are placed, so the Downloads tile opened later
        // from home lists them.
        DataActivity screen = music();
        // Music fetches its list again
        delete(screen, "song.mp3", Arrays.asList("tune.wav"));
        assertFalse(file("Music/song.mp3").exists());
        // The deleted file's row must also be gone from the media store, not only from disk.
        Cursor rows = screen.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{file("Music/song.mp3").getAbsolutePath()}, null);
        assertEquals(0, rows.getCount());
        rows.close();
        // Switching to the list shows only tune.wav, so the list was rebuilt as well, not just the
        // grid.
        screen.findViewById(R.id.btn_switchview).performClick();
        assertEquals(Arrays.asList("tune.wav"), texts(shownView(screen), R.id.txt_medianame));

        // Downloads drops the items from its list
        DataActivity downloads = open(home, R.id.ll_downloads, DataActivity.class);
        delete(downloads, "a.txt", Arrays.asList("b.txt", "c.txt"));
        assertFalse(file("Download/a.txt").exists());
        // Select all counting 2 shows that a.txt is gone from the screen's data, not only from the
        // rows.
        longPress(downloads, "b.txt");
        act(downloads, R.id.action_selectAll);
        assertEquals("2 objects", mode(downloads).getTitle());
    }

    @Test
    public void renameRenamesTheFileAndTheListShowsAndOpensTheNewName() throws Exception {
        DataActivity screen = music();
        String old = "song.mp3";
        // a second rename of the same item finds it under its new name
        for (String name : new String[]{"first.mp3", "second.mp3"}) {
            longPress(screen, old);
            act(screen, R.id.action_rename);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs pending work so that the toast and the refreshed list are in place before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("File renamed", ShadowToast.getTextOfLatestToast());
            assertTrue(file("Music/" + name).exists());
            assertEquals(Arrays.asList(name, "tune.wav"), sorted(texts(shownView(screen), R.id.txt_medianame)));
            old = name;
        }
        assertFalse(file("Music/song.mp3").exists());
        screen.findViewById(R.id.btn_switchview).performClick();
        assertEquals(Arrays.asList("second.mp3", "tune.wav"), sorted(texts(shownView(screen), R.id.txt_medianame)));
        // A tap opens the renamed file's URI, so the item's path was updated along with its label.
        tap(screen, "second.mp3");
        assertEquals(Uri.fromFile(file("Music/second.mp3")), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void propertiesShowNamesSizePathDateAndType() throws Exception {
        DataActivity screen = music();
        longPress(screen, "song.mp3");
        act(screen, R.id.action_info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("song.mp3", shadowOf(dialog).getTitle().toString());
        // The expected date uses the file's real last-modified time in dd/MM/yyyy, so the check
        // does not depend on when the test runs.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(file("Music/song.mp3").lastModified()));
        assertEquals("Size: 2.0KB\n\nPath: " + file("Music/song.mp3").getAbsolutePath() + "\n\nLast modified: " + date
                + "\n\nType: audio/mpeg", shadowOf(dialog).getMessage().toString());

        tap(screen, "tune.wav");
        act(screen, R.id.action_info);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With two items, the title is the count. The message holds the names joined by ", " in
        // any order, then the total size and the combined type, each separated by a blank line.
        assertEquals("2 objects", shadowOf(dialog).getTitle().toString());
        String[] lines = shadowOf(dialog).getMessage().toString().split("\n\n");
        assertEquals(new HashSet<>(Arrays.asList("song.mp3", "tune.wav")), new HashSet<>(Arrays.asList(lines[0].split(", "))));
        assertEquals(Arrays.asList("Size: 4.0KB", "Type: audio/*"), Arrays.asList(lines[1], lines[2]));
    }

    @Test
    public void addToHomeScreenAsksTheLauncherForAShortcut() throws Exception {
        DataActivity screen = music();
        longPress(screen, "song.mp3");
        act(screen, R.id.menu_add_homescreen_icon);
        List<Intent> sent = shadowOf(screen.getApplication()).getBroadcastIntents();
        // The last broadcast is taken because others may have been sent before.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("song.mp3", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent view = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file("Music/song.mp3")), view.getData());
        assertEquals("Shortcut created", ShadowToast.getTextOfLatestToast());
        assertNull(mode(screen));
    }

    @Test
    public void extractUnzipsBesideTheArchiveAndIsOfferedOnlyForOneArchive() throws Exception {
        File packs = new File(files.getRoot(), "packs");
        packs.mkdirs();
        // A real zip with one entry inside a subfolder, holding the 5 bytes of "hello".
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packs, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("inner/a.txt"));
            zip.write("hello".getBytes("UTF-8"));
            zip.closeEntry();
        }
        place(packs, "other.rar");
        // Uses the compressed-files tile, which lists both archives.
        DataActivity screen = open(AppStart.launch(files.getRoot()), R.id.ll_compress, DataActivity.class);

        longPress(screen, "pack.zip");
        assertTrue(mode(screen).getMenu().findItem(R.id.menu_extractzip).isVisible());
        // Extract is offered only while the selection is a single zip. Adding the rar hides it,
        // and tapping the rar again unselects it and brings it back.
        tap(screen, "other.rar");
        assertFalse(mode(screen).getMenu().findItem(R.id.menu_extractzip).isVisible());
        tap(screen, "other.rar");
        assertTrue(mode(screen).getMenu().findItem(R.id.menu_extractzip).isVisible());

        act(screen, R.id.menu_extractzip);
        // The archive is unpacked beside itself into a folder named without its extension
        // ("pack"), keeping the inner path. A length of 5 shows the contents were written.
        assertEquals(5, file("packs/pack/inner/a.txt").length());
        assertNull(mode(screen));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File extracted to " + file("packs/pack").getAbsolutePath(), shadowOf(dialog).getMessage().toString());
        // Confirming the result dialog opens FolderActivity at the extracted folder.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent folder = shadowOf(screen).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(file("packs/pack").getAbsolutePath(), folder.getStringExtra("directory"));
    }

    @Before
    public void freshClipboard() {
        // The clipboard keeps a static instance, and useGridView is a static flag. Both are reset
        // so that neither leaks between tests run in the same process. Grid is forced because the
        // tests expect to start in the grid.
        ReflectionHelpers.setStaticField(FileClipboard.class, "instance", null);
        FileUtils.useGridView = true;
    }

    /**
     * Covers a whole folder (a bucket) cut from the images screen. The paste must move nested
     * files and an empty subfolder, remove the source, and leave the clipboard empty once the
     * result reaches the images screen.
     */
    @Test
    public void cutFolderIsPastedIntoTheFolderShownAndLeavesNothingBehind() throws Exception {
        File root = files.getRoot();
        place(new File(root, "Pictures/Trip"), "a.jpg");
        place(new File(root, "Pictures/Trip/Old"), "b.jpg");
        new File(root, "Pictures/Trip/Empty").mkdirs();
        place(new File(root, "Docs"), "keep.txt");
        MediaActivity media = imagesWithBucketSelected(root, "Trip");

        // Calls the item handler directly with a null mode, as the bucket screen handles action
        // items itself.
        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_cut));
        ShadowActivity.IntentForResult cut = shadowOf(media).getNextStartedActivityForResult();
        assertEquals(1, cut.requestCode);
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, cut.intent).setup().get();
        FolderActivityTest.tap(folder, "Docs");
        shadowOf(Looper.getMainLooper()).idle();
        // The Paste entry appears only after navigating into a target folder while the clipboard
        // holds files.
        assertTrue(AppStart.screenTexts(folder.getWindow().getDecorView()).contains("Paste"));
        folder.onOptionsItemSelected(new RoboMenuItem(R.id.menu_paste));
        // Paste runs in the background; the folder screen finishing marks the end of the move.
        AppStart.runUntil(folder::isFinishing);

        File storage = Environment.getExternalStorageDirectory();
        assertTrue(new File(storage, "Docs/Trip/a.jpg").isFile());
        assertTrue(new File(storage, "Docs/Trip/Old/b.jpg").isFile());
        assertTrue(new File(storage, "Docs/Trip/Empty").isDirectory());
        assertFalse(new File(storage, "Pictures/Trip").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        // Feeding RESULT_OK back to the images screen is what clears the clipboard.
        shadowOf(media).receiveResult(cut.intent, Activity.RESULT_OK, null);
        assertTrue(FileClipboard.getInstance(media).isEmpty());
    }

    @Test
    public void folderShortcutReopensTheAppAtThatFolder() throws Exception {
        File root = files.getRoot();
        place(new File(root, "Pictures/Trip"), "a.jpg");
        MediaActivity media = imagesWithBucketSelected(root, "Trip");

        media.onActionItemClicked(null, new RoboMenuItem(R.id.menu_add_homescreen_icon));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent request = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
        assertEquals("Trip", request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        Intent shortcut = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's intent opens MainActivity, which starts FolderActivity; the folder
        // screen's path line must show the bucket's folder.
        Activity main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Trip").getAbsolutePath(),
                text(folder, R.id.txt_path));
    }

    /** Opens the images tile and long-presses the bucket NAME, as a user starts a selection. */
    private static MediaActivity imagesWithBucketSelected(File root, String name) throws Exception {
        Activity home = AppStart.launch(root);
        home.findViewById(R.id.ll_images).performClick();
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Runs pending work so the buckets are in the grid before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) media.findViewById(R.id.gridViewFromMediaChooser);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The first bucket with an equal name is long-pressed. If none matches, the loop ends
            // and an AssertionError names the missing bucket.
            if (((BucketItem) grid.getAdapter().getItem(i)).name.equals(name)) {
                grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
                return media;
            }
        }
        throw new AssertionError("no bucket " + name);
    }
}
