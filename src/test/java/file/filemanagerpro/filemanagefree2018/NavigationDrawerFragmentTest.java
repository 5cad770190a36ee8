/*
 * Robolectric tests of the home screen's navigation drawer. They cover the favourites list built
 * from the folders found in external storage, the backup rows and the screens they start, closing
 * the drawer with the home row or Back, and listener registration after the activity is recreated.
 * Most tests start the app with AppStart.launch, which copies the given folder into external
 * storage before the launcher activity starts. Drawer state is checked only after drawFrames has
 * run the main looper long enough for the slide to finish. Started activities are taken from the
 * shadow's queue of started intents and then built from those intents to check the screen each one
 * opens.
 */
package file.filemanagerpro.filemanagefree2018;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.application.filemanager.custom.appbackup.AppBackupActivity;
import com.application.filemanager.custom.systembackup.AllBackupActivity;
import com.application.filemanager.favourites.FavouritesManager;
import com.application.filemanager.folders.FolderActivity;
import com.application.filemanager.folders.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standins.AppStart;
import standins.HostStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Files.text;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    /**
     * JUnit gives each test a fresh, empty folder and deletes it afterwards, so one test's tree
     * never reaches another.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    @Test
    public void seededFavouritesOpenTheirFolder() throws Exception {
        // The WhatsApp folder in the copied tree adds a WhatsApp favourite beside Downloads. Its
        // Media subfolder is the one entry the opened folder screen is expected to list.
        new File(files.getRoot(), "WhatsApp/Media").mkdirs();
        Activity home = AppStart.launch(files.getRoot());
        openDrawer(home);

        ListView favourites = (ListView) home.findViewById(R.id.drawerList2);
        List<String> titles = titles(favourites);
        // The titles are compared sorted because the test does not fix the adapter's order.
        assertEquals(Arrays.asList("Downloads", "WhatsApp"), sorted(titles));
        // The index comes from the unsorted list, because performItemClick takes an adapter
        // position.
        shadowOf(favourites).performItemClick(titles.indexOf("WhatsApp"));
        // The drawer closes with an animation, so isDrawerOpen is only reliable once the frames
        // have run.
        drawFrames(home);

        assertFalse(drawer(home).isDrawerOpen(Gravity.START));
        // getNextStartedActivity removes the intent it returns. The expected directory is under
        // external storage rather than the temporary folder, because launch copied the tree there.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "WhatsApp").getAbsolutePath(),
                intent.getStringExtra("directory"));
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        // The folder screen's first item must be the File named Media, the only entry in the
        // copied WhatsApp folder.
        assertEquals("Media", ((File) ((ListView) folder.findViewById(R.id.list_files)).getAdapter().getItem(0)).getName());
    }

    @Test
    public void backupRowsOpenTheirScreens() throws Exception {
        // Passing null copies nothing into external storage.
        Activity home = AppStart.launch(null);

        // View.performClick runs the click listener whether or not the drawer is open, so this
        // test never opens it.
        home.findViewById(R.id.appbackup).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AppBackupActivity.class.getName(), intent.getComponent().getClassName());
        // The result is not used; building through setup only shows that AppBackupActivity starts
        // from this intent without throwing.
        Robolectric.buildActivity(AppBackupActivity.class, intent).setup();

        // Each row holds the view to tap, the expected "nameid" extra and the expected "id" extra.
        // For example, the SMS row must send R.string.smsmessages and 3.
        int[][] rows = {{R.id.smsbackup, R.string.smsmessages, 3}, {R.id.contactbackup, R.string.contacts, 8}};
        for (int[] row : rows) {
            home.findViewById(row[0]).performClick();
            intent = shadowOf(home).getNextStartedActivity();
            // getIntExtra falls back to 0, so a missing extra fails both checks, since the
            // expected values are never 0.
            assertEquals(row[1], intent.getIntExtra("nameid", 0));
            assertEquals(row[2], intent.getIntExtra("id", 0));
            Activity backup = Robolectric.buildActivity(AllBackupActivity.class, intent).setup().get();
            // The backup screen's title must match the label of the row that was tapped, as the
            // home screen shows it.
            assertEquals(text(home, row[0] == R.id.smsbackup ? R.id.txt_smsbackup : R.id.txt_contactbackup),
                    backup.getTitle().toString());
        }
    }

    @Test
    public void homeRowAndBackCloseTheDrawer() throws Exception {
        Activity home = AppStart.launch(null);
        // without a WhatsApp folder only Downloads is seeded
        assertEquals(Arrays.asList("Downloads"), titles((ListView) home.findViewById(R.id.drawerList2)));

        openDrawer(home);
        home.findViewById(R.id.rl_homebtn).performClick();
        drawFrames(home);
        assertFalse(drawer(home).isDrawerOpen(Gravity.START));

        openDrawer(home);
        // The first Back only closes the open drawer and must not finish the activity; the second
        // Back then finishes it.
        home.onBackPressed();
        drawFrames(home);
        assertFalse(drawer(home).isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aRecreatedHomeScreenLeavesOnlyItsNewDrawerListening() throws Exception {
        // launch is not used here. The activity is built directly after HostStandIns.install, with
        // no media scan and no wait for counts.
        HostStandIns.install();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The manager is taken from the application, which stays the same object across the
        // recreate below.
        FavouritesManager favourites = ((FileManagerApplication) home.get().getApplication()).getFavouritesManager();

        // recreate destroys the activity with its fragments and builds a new instance. home.get()
        // returns that new instance from now on.
        home.recreate();

        // The private field is read by reflection. The comparison with Collections.singleton holds
        // only if it is a Set whose single element is the drawer fragment of the new activity.
        Field listeners = FavouritesManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals(Collections.singleton(home.get().getFragmentManager().findFragmentById(R.id.fragment_drawer)),
                listeners.get(favourites));
    }

    private static DrawerLayout drawer(Activity home) {
        return (DrawerLayout) home.findViewById(R.id.drawer);
    }

    /** Taps the toolbar's drawer button, as a user opens the drawer. */
    private static void openDrawer(Activity home) {
        // The drawer toggle is the toolbar's ImageButton child, and every such child is clicked.
        // If there is none, nothing is clicked and the assertion below fails.
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar_actionbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        drawFrames(home);
        assertTrue(drawer(home).isDrawerOpen(Gravity.START));
    }

    /** Draws a second of frames, so the drawer's slide runs to its end. */
    private static void drawFrames(Activity home) {
        View screen = home.getWindow().getDecorView();
        // The 1x1 bitmap is a throwaway target: drawing serves only to advance the animation, and
        // the pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each come to 960 ms of looper time, and each frame is followed by one
        // draw of the decor view.
        for (int frame = 0; frame < 60; frame++) {
            // idleFor moves the main looper's clock forward by 16 ms and runs every task that
            // becomes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The titles stay in adapter order, which the item click in
            // seededFavouritesOpenTheirFolder depends on.
            titles.add(list.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    private static List<String> sorted(List<String> list) {
        // The list is copied so the caller's list keeps adapter order. sort(null) uses the
        // strings' natural order.
        List<String> copy = new ArrayList<>(list);
        copy.sort(null);
        return copy;
    }
}
