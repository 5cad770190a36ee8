/*
 * Robolectric tests for the category screen DataActivity as opened from the start screen's tiles.
 * A helper fills a temporary root with one or more files per category and launches the app on it.
 * The tests then check which names each tile lists, the ad banner, switching between grid and
 * list, what a tap on a file or folder starts, and the empty-category state. The tests don't set
 * the view mode, so they read whichever view the screen starts in.
 */
package com.application.filemanager.folders;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ViewSwitcher;

import file.filemanagerpro.filemanagefree2018.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standins.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Files.place;
import static testutil.Screens.open;
import static testutil.Screens.texts;

@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    /**
     * Download gets both a file and a subfolder so that the two tap paths can be tested. The pdf
     * and the two archives feed the PDF and compressed tiles. Each call launches a new start
     * screen.
     */
    private Activity home() throws Exception {
        File root = files.getRoot();
        place(new File(root, "Download"), "readme.txt");
        new File(root, "Download/saved").mkdirs();
        place(new File(root, "Music"), "song.mp3");
        // a package that can be read, as the stored search results keep only those
        new File(root, "apps").mkdirs();
        // The application's own package file is copied in as tool.apk.
        Files.copy(new File(RuntimeEnvironment.getApplication().getApplicationInfo().publicSourceDir).toPath(),
                new File(root, "apps/tool.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        place(new File(root, "papers"), "paper.pdf");
        place(new File(root, "packs"), "pack.zip");
        place(new File(root, "packs"), "pack.rar");
        return AppStart.launch(root);
    }

    /**
     * Names from the switcher's rows, sorted so that checks don't depend on order.
     */
    private static List<String> shown(DataActivity screen) {
        List<String> names = texts(screen.findViewById(R.id.viewswitcher), R.id.txt_medianame);
        Collections.sort(names);
        return names;
    }

    @Test
    public void eachCategoryTileListsItsFilesWithTheBanner() throws Exception {
        Activity home = home();
        int[] tiles = {R.id.ll_downloads, R.id.ll_music, R.id.ll_apps, R.id.ll_pdfs, R.id.ll_compress};
        // Each row of expected matches the tile at the same index; Downloads lists the saved
        // folder along with the file.
        String[][] expected = {{"readme.txt", "saved"}, {"song.mp3"}, {"tool.apk"}, {"paper.pdf"}, {"pack.rar", "pack.zip"}};
        for (int i = 0; i < tiles.length; i++) {
            DataActivity screen = open(home, tiles[i], DataActivity.class);
            assertEquals(Arrays.asList(expected[i]), shown(screen));
            // Every category screen shows the banner, whose only text is "Ad".
            assertEquals(Arrays.asList("Ad"), texts(screen.findViewById(R.id.adsbanner), View.NO_ID));
        }
        // the next start also reads the stored search results, and still lists each .apk once
        assertEquals(Arrays.asList("tool.apk"), shown(open(home(), R.id.ll_apps, DataActivity.class)));
    }

    @Test
    public void theButtonAndTheMenuItemSwitchListAndGrid() throws Exception {
        DataActivity screen = open(home(), R.id.ll_compress, DataActivity.class);
        ViewSwitcher switcher = (ViewSwitcher) screen.findViewById(R.id.viewswitcher);
        // The screen opens in the grid here, with no view mode set by the test.
        assertEquals(screen.gridView, switcher.getCurrentView());

        screen.findViewById(R.id.btn_switchview).performClick();
        assertEquals(screen.listView, switcher.getCurrentView());
        assertEquals(Arrays.asList("pack.rar", "pack.zip"), shown(screen));
        // Only the list rows show a path line, one per archive.
        assertEquals(2, texts(switcher, R.id.txt_mediapath).size());

        // The menu item toggles the view just as the button does, here back to the grid.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_changeView));
        assertEquals(screen.gridView, switcher.getCurrentView());
        assertEquals(Arrays.asList("pack.rar", "pack.zip"), shown(screen));
    }

    @Test
    public void tappingADownloadOpensItOrItsFolder() throws Exception {
        place(new File(files.getRoot(), "Download"), "data.unknown");
        DataActivity screen = open(home(), R.id.ll_downloads, DataActivity.class);
        assertEquals(Arrays.asList("data.unknown", "readme.txt", "saved"), shown(screen));
        // the grid's order is the folder's order
        List<String> order = texts(screen.gridView, R.id.txt_medianame);

        // A known file is opened with ACTION_VIEW, the type taken from its extension (text/plain),
        // and its path under storage.
        screen.gridView.performItemClick(null, order.indexOf("readme.txt"), 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/readme.txt").getAbsolutePath(),
                view.getData().getPath());

        screen.gridView.performItemClick(null, order.indexOf("data.unknown"), 0);
        assertEquals("*/*", shadowOf(screen).getNextStartedActivity().getType());
        // From here Robolectric starts only intents some activity can handle, so opening
        // data.unknown finds no viewer and the screen shows its toast instead.
        shadowOf(screen.getApplication()).checkActivities(true);
        screen.gridView.performItemClick(null, order.indexOf("data.unknown"), 0);
        assertEquals("Oops! No Applications found to open this", ShadowToast.getTextOfLatestToast());

        // A folder opens FolderActivity at that folder rather than a viewer.
        screen.gridView.performItemClick(null, order.indexOf("saved"), 0);
        Intent folder = shadowOf(screen).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/saved").getAbsolutePath(),
                folder.getStringExtra("directory"));
    }

    @Test
    public void anEmptyCategoryShowsTheMessage() throws Exception {
        // Launching with no root gives an empty Music category. The screen is opened with no_data
        // set and shows the message instead of the switcher, while the banner stays.
        DataActivity screen = open(AppStart.launch(null), R.id.ll_music, DataActivity.class);
        assertTrue(screen.getIntent().getBooleanExtra("no_data", false));
        assertEquals(Arrays.asList("Nothing found here"), texts(screen.getWindow().getDecorView(), R.id.nodatatextview));
        assertEquals(View.GONE, screen.findViewById(R.id.viewswitcher).getVisibility());
        assertEquals(Arrays.asList("Ad"), texts(screen.findViewById(R.id.adsbanner), View.NO_ID));
    }
}
