/*
 * Robolectric tests for the app backup screen, reached from the home screen's drawer. They install
 * packages through the shadow package manager, each with its own APK file, and read the screen's
 * list rows through small helpers. The helpers find rows by the app-name text and check or tap
 * them. The installed tab's rows, selection, backup copying and failure handling are checked, then
 * the archived tab's listing and restore intents, and finally that both tabs come back after the
 * activity is recreated. Every test starts and ends with the shared backup folder emptied.
 */
package com.application.filemanager.custom.appbackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import file.filemanagerpro.filemanagefree2018.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standins.AppStart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ListView only holds child views for the rows on screen, and the helpers read children, so the
 * tall screen keeps every row laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppBackupActivityTest {
    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    /**
     * Epoch milliseconds given to every installed package, so the row's date can be computed from
     * it in the test.
     */
    private static final long INSTALLED = 1718452800000L;
    private Activity home;
    /** BackupUtils.backupPath is fixed when the class first loads, so every test shares that folder. */
    private final File backups = new File(BackupUtils.backupPath);

    @Before
    public void startHome() throws Exception {
        // Also run before each test, so files left in the shared folder by an earlier run cannot
        // show up as archived apps.
        emptyBackups();
        home = AppStart.launch(null);
    }

    @After
    public void emptyBackups() {
        // listFiles gives null when the folder does not exist, which the loop condition guards.
        File[] left = backups.listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
    }

    /** Installs a package whose APK file exists, as the system lists it. */
    private File install(String label, int flags, int permissions) throws IOException {
        // Each package gets a fresh folder because every APK is named base.apk.
        File apk = testutil.Files.place(files.newFolder(), "base.apk");
        PackageInfo pi = new PackageInfo();
        // The package name is derived from the label, so a label like "Maps" gives
        // com.example.maps.
        pi.packageName = "com.example." + label.toLowerCase();
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = flags;
        pi.firstInstallTime = INSTALLED;
        // Both source paths point at the placed file, which is what a backup copies and what the
        // size shown is read from.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getPath();
        // Permission names run P0, P1, and so on, so a count of 2 gives P0 and P1.
        pi.requestedPermissions = new String[permissions];
        for (int i = 0; i < permissions; i++) {
            pi.requestedPermissions[i] = "android.permission.P" + i;
        }
        // The home activity's package manager is used, and the backup screen is expected to see
        // the same installs.
        shadowOf(home.getPackageManager()).installPackage(pi);
        return apk;
    }

    /** Taps the drawer's "App backup" row and starts the screen it asks for. */
    private AppCompatActivity openAppBackup() {
        // Opens the screen the way a user would, so the intent the drawer builds is the one under
        // test.
        home.findViewById(R.id.appbackup).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AppBackupActivity.class, intent).setup().get();
    }

    private static View page(AppCompatActivity screen, Class<? extends Fragment> type) {
        // Searches every attached fragment and throws if none has the type, so a missing tab fails
        // the test at once.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type);
    }

    private static List<String> names(ListView list) {
        // Runs posted work first so the list has drawn its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.app_name));
        }
        return names;
    }

    private static View row(ListView list, String name) {
        // Depends on names(), so a name that is not on screen gives index -1 and no row.
        return list.getChildAt(names(list).indexOf(name));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, String name) {
        View row = row(list, name);
        // Clicks through the list's item listener with the row's real position, as a tap on the
        // row would.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static boolean checked(ListView list, String name) {
        return ((CheckBox) row(list, name).findViewById(R.id.app_select)).isChecked();
    }

    @Test
    public void installedTabListsUserAppsAndChecksThem() throws Exception {
        // The three user apps request 2, 12 and 21 permissions, which the colour check below
        // relies on.
        install("Notes", 0, 2);
        // 1572864 bytes is 1.5 × 1048576, so Maps must show "1.5MB".
        Files.write(install("Maps", 0, 12).toPath(), new byte[1572864]);
        install("Radio", 0, 21);
        // A package flagged as system must not be listed.
        install("Clock", ApplicationInfo.FLAG_SYSTEM, 1);
        // A backup file named after the label marks Maps as archived.
        testutil.Files.place(backups, "Maps.apk");

        AppCompatActivity screen = openAppBackup();
        View page = page(screen, InstalledAppsFragment.class);
        ListView list = page.findViewById(R.id.installed_list);
        // The app itself is listed as "File Manager" next to the installed user apps.
        assertEquals(Arrays.asList("File Manager", "Notes", "Maps", "Radio"), names(list));
        View notes = row(list, "Notes");
        assertNotNull(((ImageView) notes.findViewById(R.id.app_icon)).getDrawable());
        // Notes keeps its placed APK, so its size text expects 2.0KB, followed by INSTALLED as a
        // local date.
        assertEquals("2.0KB | " + Instant.ofEpochMilli(INSTALLED).atZone(ZoneId.systemDefault()).toLocalDate(),
                text(notes, R.id.txt_size_date));
        assertEquals("", text(notes, R.id.txt_archived));
        assertEquals("Archived", text(row(list, "Maps"), R.id.txt_archived));
        assertTrue(text(row(list, "Maps"), R.id.txt_size_date).startsWith("1.5MB | "));
        // 2, 12 and 21 permissions must colour the count green, yellow and red, in that order.
        int[] colours = {R.color.green_app, R.color.yellow_app, R.color.red_app};
        String[] apps = {"Notes", "Maps", "Radio"};
        for (int i = 0; i < apps.length; i++) {
            TextView count = row(list, apps[i]).findViewById(R.id.app_per_count);
            assertEquals(screen.getResources().getColor(colours[i]), count.getCurrentTextColor());
        }

        tap(list, "Notes");
        // Tapping the row and clicking its checkbox must both check an app; the subtitle counts
        // the checked rows.
        row(list, "Maps").findViewById(R.id.app_select).performClick();
        assertTrue(checked(list, "Notes") && checked(list, "Maps"));
        assertFalse(checked(list, "Radio"));
        assertEquals("2 objects", screen.getSupportActionBar().getSubtitle());
        // Select all checks every row, the app itself included, giving 4.
        page.findViewById(R.id.btn_selectall).performClick();
        assertTrue(checked(list, "File Manager") && checked(list, "Radio"));
        assertEquals("4 objects", screen.getSupportActionBar().getSubtitle());

        // Clicking the count opens a dialog listing the permissions numbered from 1, one per line,
        // each ending in a newline.
        row(list, "Notes").findViewById(R.id.app_per_count).performClick();
        assertEquals("1-android.permission.P0\n2-android.permission.P1\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backupCopiesCheckedApksAndArchivedTabListsThem() throws Exception {
        File notesApk = install("Notes", 0, 2);
        AppCompatActivity screen = openAppBackup();
        View page = page(screen, InstalledAppsFragment.class);
        ListView list = page.findViewById(R.id.installed_list);

        page.findViewById(R.id.btn_backup).performClick();
        // With nothing checked, backup only shows a toast and copies nothing.
        assertEquals("Please select at least one app", ShadowToast.getTextOfLatestToast());

        tap(list, "Notes");
        tap(list, "File Manager");
        page.findViewById(R.id.btn_backup).performClick();
        // The backup runs behind a progress dialog that must be showing at first and gone once the
        // done toast appears.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        String done = "Apps backed up to " + backups.getPath();
        AppStart.runUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // Progress ends at the number of checked apps, here 2.
        assertEquals(2, progress.getProgress());
        // The backup is a byte-for-byte copy named after the label.
        assertArrayEquals(Files.readAllBytes(notesApk.toPath()),
                Files.readAllBytes(new File(backups, "Notes.apk").toPath()));
        // The app's own APK is copied from its public source path under its label.
        assertEquals(new File(home.getApplicationInfo().publicSourceDir).length(),
                new File(backups, "File Manager.apk").length());
        // After a successful backup the row is marked archived and unchecked.
        assertEquals("Archived", text(row(list, "Notes"), R.id.txt_archived));
        assertFalse(checked(list, "Notes"));

        // an APK that can't be read is reported and leaves no backup behind
        install("Radio", 0, 1).delete();
        // Reload is needed for a package installed after the list was built.
        page.findViewById(R.id.btn_reload).performClick();
        tap(list, "Radio");
        page.findViewById(R.id.btn_backup).performClick();
        AppStart.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Something went wrong: "));
        // The failed app stays unarchived, and the earlier backup of Notes stays marked.
        assertEquals("", text(row(list, "Radio"), R.id.txt_archived));
        assertEquals("Archived", text(row(list, "Notes"), R.id.txt_archived));
        assertFalse(new File(backups, "Radio.apk").exists());

        screen.findViewById(R.id.tab_archived).performClick();
        ListView archived = page(screen, ArchivedFragment.class).findViewById(R.id.archived_list);
        // Both copies made by the successful backup appear; the failed Radio does not.
        assertEquals(Arrays.asList("File Manager", "Notes"), names(archived));
        // read from the archive: the label and permissions of the package inside
        assertEquals("Installed", text(row(archived, "File Manager"), R.id.txt_archived));
    }

    @Test
    public void archivedTabRestoresCheckedBackupsAndEachTabReloads() throws Exception {
        AppCompatActivity screen = openAppBackup();
        screen.findViewById(R.id.tab_archived).performClick();
        View page = page(screen, ArchivedFragment.class);
        ListView list = page.findViewById(R.id.archived_list);
        // With an empty backup folder the no-backup text shows and the list has no rows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_no_backup).getVisibility());
        assertEquals(0, list.getCount());

        File notes = testutil.Files.place(backups, "Notes.apk");
        File maps = testutil.Files.place(backups, "Maps.apk");
        // Files placed after the tab opened only show up after reload, which also hides the
        // no-backup text.
        page.findViewById(R.id.btn_reload).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.txt_no_backup).getVisibility());
        // The rows come out as Maps before Notes.
        assertEquals(Arrays.asList("Maps", "Notes"), names(list));
        // an archive that can't be read names no permissions
        assertEquals("0 permissions", text(row(list, "Maps"), R.id.app_per_count));

        page.findViewById(R.id.btn_restore).performClick();
        // Restore with nothing checked only shows a toast.
        assertEquals("Please select at least one app", ShadowToast.getTextOfLatestToast());
        tap(list, "Maps");
        tap(list, "Notes");
        page.findViewById(R.id.btn_restore).performClick();
        // the rows are labelled at once, and again when the list is next drawn from its data
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                assertEquals("Installed", text(list.getChildAt(i), R.id.txt_archived));
            }
            // The idle lets the list redraw from its data before the second pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> installs = new ArrayList<>();
        // Drains every started intent, keeping only the ACTION_VIEW ones, each of which must carry
        // the APK MIME type.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                assertEquals("application/vnd.android.package-archive", i.getType());
                installs.add(i.getData().getPath());
            }
        }
        // The order in which the installs start is not what is checked, so the paths are sorted.
        installs.sort(null);
        assertEquals(Arrays.asList(maps.getPath(), notes.getPath()), installs);

        screen.findViewById(R.id.tab_installed).performClick();
        View installedPage = page(screen, InstalledAppsFragment.class);
        install("Radio", 0, 0);
        installedPage.findViewById(R.id.btn_reload).performClick();
        ListView installed = installedPage.findViewById(R.id.installed_list);
        // Only the packages installed in this test are listed, so Radio follows the app itself.
        assertEquals(Arrays.asList("File Manager", "Radio"), names(installed));
        // A package that requests no permissions still shows a count of 0.
        assertEquals("0 permissions", text(row(installed, "Radio"), R.id.app_per_count));
    }

    @Test
    public void screenComesBackWhenRecreated() throws Exception {
        install("Notes", 0, 2);
        testutil.Files.place(backups, "Maps.apk");
        home.findViewById(R.id.appbackup).performClick();
        // The controller is kept so the same activity can be recreated.
        ActivityController<AppBackupActivity> controller =
                Robolectric.buildActivity(AppBackupActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The archived tab is selected before recreation, so its list must come back with its
        // data.
        controller.get().findViewById(R.id.tab_archived).performClick();

        AppCompatActivity screen = controller.recreate().get();
        assertEquals(Arrays.asList("Maps"), names(page(screen, ArchivedFragment.class).findViewById(R.id.archived_list)));
        screen.findViewById(R.id.tab_installed).performClick();
        View page = page(screen, InstalledAppsFragment.class);
        // Reload rebuilds the installed list after recreation, which must again show the app
        // itself and Notes.
        page.findViewById(R.id.btn_reload).performClick();
        assertEquals(Arrays.asList("File Manager", "Notes"), names(page.findViewById(R.id.installed_list)));
    }
}
