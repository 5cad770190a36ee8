/*
 * Checks the home screen: the counts on its category tiles, the storage cards, where each tile
 * leads and with which extras, the hidden-files and grid/list switches, and the overflow menu
 * actions. Most tests launch MainActivity over a temporary root with sample files, read back
 * TextViews, and follow the next started intent into the target activity. showHidden and
 * FileUtils.useGridView are static, so they are restored after every test to keep one test's
 * toggles out of the next. The helpers reach the toolbar menu and list the file names that an
 * opened FolderActivity shows.
 */
package com.application.filemanager.folders;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standins.AppStart;
import standins.HostStandIns;

import static testutil.Files.place;
import static testutil.Files.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    @After
    public void resetSharedFlags() {
        MainActivity.showHidden = false;
        // Grid view is the value restored here, and the grid/list test below starts by changing
        // it.
        FileUtils.useGridView = true;
    }

    @Test
    public void homeScreenCountsTheMediaOnExternalStorage() throws Exception {
        File root = files.getRoot();
        place(new File(root, "DCIM/Camera"), "one.jpg");
        place(new File(root, "WhatsApp/Media/WhatsApp Images"), "chat.jpg");
        // The empty Sent folder must not change the WhatsApp count of 1.
        new File(root, "WhatsApp/Media/WhatsApp Images/Sent").mkdirs();
        place(new File(root, "Movies"), "clip.mp4");
        place(new File(root, "Music"), "song.mp3");
        place(new File(root, "Apps"), "tool.apk");
        place(new File(root, "Download"), "game.apk");
        place(new File(root, "Download"), "notes.txt");
        place(new File(root, "Documents"), "letter.doc");
        place(new File(root, "Documents"), "report.pdf");
        place(new File(root, "Documents"), "old.zip");
        place(new File(root, "Documents"), "older.rar");

        MainActivity home = (MainActivity) AppStart.launch(root);

        // Images counts 2 because chat.jpg, in the WhatsApp folder, is counted together with
        // one.jpg; downloads counts both files in Download whatever their type.
        assertEquals("(2)", text(home, R.id.txt_totalimages));
        assertEquals("(1)", text(home, R.id.txt_totalvideos));
        assertEquals("(1)", text(home, R.id.txt_totalmusic));
        assertEquals("(2)", text(home, R.id.txt_totalapps));
        assertEquals("(2)", text(home, R.id.txt_totaldocs));
        assertEquals("(1)", text(home, R.id.txt_totalpdfs));
        assertEquals("(1)", text(home, R.id.txt_totalwhatsapp));
        assertEquals("(2)", text(home, R.id.txt_totalcompress));
        assertEquals("(2)", text(home, R.id.txt_totaldownloads));

        // the internal card: "used/total" of external storage, and its bar filled to the share used
        File storage = Environment.getExternalStorageDirectory();
        long total = storage.getTotalSpace();
        // Used space as a truncated percentage of the total; for example, a total of 100 GB with
        // 37.5 GB free gives (62.5) truncated to 62.
        int percent = (int) ((total - storage.getFreeSpace()) / (float) total * 100);
        ProgressBar bar = (ProgressBar) home.findViewById(R.id.progress_internal);
        // The bar does not reach its value at once, so the test waits for it and then allows one
        // point of rounding difference.
        AppStart.runUntil(() -> bar.getProgress() >= percent - 1);
        // The card text has the form "12.34 GB/56.78 GB": two numbers with two decimals, each
        // followed by a unit.
        assertTrue(text(home, R.id.txt_internal).matches("\\d+\\.\\d\\d \\S+/\\d+\\.\\d\\d \\S+"));
        assertTrue(Math.abs(bar.getProgress() - percent) <= 1);
        // this host has no removable card
        assertEquals(View.GONE, home.findViewById(R.id.rl_external).getVisibility());
    }

    @Test
    public void whatsappCountsNoneWhenItsFolderCannotBeListed() throws Exception {
        // a file in the folder's place lists as null, as a folder without read permission does
        place(new File(files.getRoot(), "WhatsApp/Media"), "WhatsApp Images");

        MainActivity home = (MainActivity) AppStart.launch(files.getRoot());
        assertEquals("(0)", text(home, R.id.txt_totalwhatsapp));

        // Running the task directly and waiting with get() shows that the count stays 0 instead of
        // failing when the folder cannot be listed.
        new MediaSearchTask(home).execute(new Integer[]{7}).get();
        assertEquals(0, home.whatsappCount);
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        File root = files.getRoot();
        place(new File(root, "DCIM"), "one.jpg");
        place(new File(root, "Music"), "song.mp3");
        place(new File(root, "Documents"), "report.pdf");
        place(new File(root, "Download"), "old.zip");
        MainActivity home = (MainActivity) AppStart.launch(root);

        // tile, screen, page_type, type, no_data
        Object[][] tiles = {
                {R.id.ll_images, MediaActivity.class, "Images", "image", false},
                {R.id.ll_videos, MediaActivity.class, "Videos", "video", true},
                {R.id.ll_whatsapp, MediaActivity.class, "WhatsApp Images", "whatsapp", true},
                {R.id.ll_music, DataActivity.class, "Music", null, false},
                {R.id.ll_apps, DataActivity.class, "Apps", null, true},
                {R.id.ll_pdfs, DataActivity.class, "PDF", null, false},
                {R.id.ll_compress, DataActivity.class, "Compressed", null, false},
                {R.id.ll_downloads, DataActivity.class, "Downloads", null, false},
                {R.id.ll_docs, DocumentsActivity.class, "Documents", null, true}};
        // Each tile's click must start the right class with page_type, type and no_data set; the
        // screen is then built from that intent to show that it starts with those extras and stays
        // open.
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
            assertEquals(tile[2], intent.getStringExtra("page_type"));
            assertEquals(tile[3], intent.getStringExtra("type"));
            // The tile's page_type is the failure message, so a failing row of the table names its
            // tile.
            assertEquals(tile[2].toString(), tile[4], intent.getBooleanExtra("no_data", false));
            Activity screen = Robolectric.buildActivity(((Class<?>) tile[1]).asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.isFinishing());
        }

        home.findViewById(R.id.rl_internal).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The internal card passes the absolute path of external storage as the "directory" extra.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), intent.getStringExtra("directory"));
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        assertTrue(listed(folder).contains("DCIM"));
    }

    @Test
    public void externalCardShowsOnlyWhileAStorageIsFound() throws Exception {
        MainActivity home = (MainActivity) AppStart.launch(null);

        // The result string holds the card path before '@', the card text up to '#', and the bar
        // percent after it; the card's click then opens that path.
        home.onFetchResult(13, null, "/storage/sdcard1@1.00 GB/4.00 GB#25", null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_external).getVisibility());
        assertEquals("1.00 GB/4.00 GB", text(home, R.id.txt_external));
        ProgressBar bar = (ProgressBar) home.findViewById(R.id.progress_external);
        AppStart.runUntil(() -> bar.getProgress() == 25);
        home.findViewById(R.id.rl_external).performClick();
        assertEquals("/storage/sdcard1", shadowOf(home).getNextStartedActivity().getStringExtra("directory"));

        // A null result hides the card again.
        home.onFetchResult(13, null, null, null);
        assertEquals(View.GONE, home.findViewById(R.id.rl_external).getVisibility());
    }

    @Test
    public void hiddenFilesShowOnlyWhileChosen() throws Exception {
        place(files.getRoot(), ".secret");
        place(files.getRoot(), "plain.txt");
        MainActivity home = (MainActivity) AppStart.launch(files.getRoot());

        menu(home, R.id.menu_showhidden);
        assertTrue(MainActivity.showHidden);
        // Rebuilding the menu replaces the show item with the hide item; the wait allows for the
        // menu to be rebuilt later.
        home.invalidateOptionsMenu();
        AppStart.runUntil(() -> toolbar(home).getMenu().findItem(R.id.menu_hidehidden).isVisible());
        assertFalse(toolbar(home).getMenu().findItem(R.id.menu_showhidden).isVisible());
        // Every openInternalStorage call builds a new FolderActivity, which reads the static flag
        // as it is at that moment.
        assertTrue(listed(openInternalStorage(home)).contains(".secret"));

        menu(home, R.id.menu_hidehidden);
        assertFalse(listed(openInternalStorage(home)).contains(".secret"));

        // The show_hidden view toggles the same static flag as the two menu items.
        home.findViewById(R.id.show_hidden).performClick();
        assertTrue(MainActivity.showHidden);
        home.findViewById(R.id.show_hidden).performClick();
        assertFalse(MainActivity.showHidden);
    }

    @Test
    public void removeAdsAnswersUnpaidAndAdsStayOn() throws Exception {
        MainActivity home = (MainActivity) AppStart.launch(null);

        // When no purchase is possible, the menu item reports it with a toast and ads remain
        // enabled.
        menu(home, R.id.menu_removeads);

        assertEquals("Purchase not available: ads stay on", ShadowToast.getTextOfLatestToast());
        assertTrue(FileUtils.shouldShowAds(home));
    }

    @Test
    public void shareRateMoreAppsAndFeedbackSendTheirIntents() throws Exception {
        MainActivity home = (MainActivity) AppStart.launch(null);

        menu(home, R.id.menu_share);
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent; its text ends
        // with this package's name.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getPackageName()));
        menu(home, R.id.menu_rateus);
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        menu(home, R.id.menu_moreapps);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://search"));
        menu(home, R.id.menu_feedback);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void appSearchKeepsAnApkThatCannotBeParsed() throws Exception {
        MainActivity home = (MainActivity) AppStart.launch(null);
        // broken.apk holds no package data, yet the search keeps it in appItems instead of
        // dropping it.
        place(Environment.getExternalStorageDirectory(), "broken.apk");

        assertEquals(4, home.searchApps(".apk"));

        assertEquals(1, home.appItems.size());
        assertEquals("broken.apk", home.appItems.get(0).getName());
    }

    @Test
    public void aCancelledPermissionRequestLeavesTheScreenOpen() throws Exception {
        MainActivity home = (MainActivity) AppStart.launch(null);

        // Empty arrays are what a cancelled request delivers; the screen must not finish on them.
        home.onRequestPermissionsResult(3001, new String[0], new int[0]);

        assertFalse(home.isFinishing());
    }

    @Test
    public void menuKeyOpensTheOverflow() throws Exception {
        MainActivity home = (MainActivity) AppStart.launch(null);

        // A full down-and-up pair of the menu key is sent, and the overflow menu must then open.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));

        AppStart.runUntil(() -> toolbar(home).isOverflowMenuShowing());
    }

    @Test
    public void gridOrListChoiceIsKeptForTheNextStart() throws Exception {
        HostStandIns.install();
        // The first instance is destroyed after the flag is changed, so the choice is stored while
        // it shuts down.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        FileUtils.useGridView = false;
        first.pause().stop().destroy();

        // Setting the flag back to true before the second launch shows that the stored false
        // value, not the field's leftover value, is what the new screen reads.
        FileUtils.useGridView = true;
        AppStart.launch(null);

        assertFalse(FileUtils.useGridView);
    }

    private static Toolbar toolbar(Activity home) {
        return (Toolbar) home.findViewById(R.id.toolbar_actionbar);
    }

    private static void menu(MainActivity home, int id) {
        // Menu items are taken from the toolbar's real menu, so they carry the visibility that the
        // screen gave them.
        home.onOptionsItemSelected(toolbar(home).getMenu().findItem(id));
    }

    /**
     * Each call clicks the internal card and builds a new FolderActivity from the intent it
     * started.
     */
    private static FolderActivity openInternalStorage(MainActivity home) {
        home.findViewById(R.id.rl_internal).performClick();
        return Robolectric.buildActivity(FolderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static List<String> listed(FolderActivity folder) {
        ListView list = (ListView) folder.findViewById(R.id.list_files);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
