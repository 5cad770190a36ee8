package com.application.filemanager.folders;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import standins.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Files.place;
import static testutil.Files.text;

@RunWith(RobolectricTestRunner.class)
public class AppActionBarTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    @Before
    public void freshClipboard() {
        ReflectionHelpers.setStaticField(FileClipboard.class, "instance", null);
        FileUtils.useGridView = true;
    }

    @Test
    public void cutFolderIsPastedIntoTheFolderShownAndLeavesNothingBehind() throws Exception {
        File root = files.getRoot();
        place(new File(root, "Pictures/Trip"), "a.jpg");
        place(new File(root, "Pictures/Trip/Old"), "b.jpg");
        place(new File(root, "Docs"), "keep.txt");
        MediaActivity media = imagesWithBucketSelected(root, "Trip");

        media.onActionItemClicked(null, new RoboMenuItem(R.id.action_cut));
        ShadowActivity.IntentForResult cut = shadowOf(media).getNextStartedActivityForResult();
        assertEquals(1, cut.requestCode);
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, cut.intent).setup().get();
        FolderActivityTest.tap(folder, "Docs");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.screenTexts(folder.getWindow().getDecorView()).contains("Paste"));
        folder.onOptionsItemSelected(new RoboMenuItem(R.id.menu_paste));
        AppStart.runUntil(folder::isFinishing);

        File storage = Environment.getExternalStorageDirectory();
        assertTrue(new File(storage, "Docs/Trip/a.jpg").isFile());
        assertTrue(new File(storage, "Docs/Trip/Old/b.jpg").isFile());
        assertFalse(new File(storage, "Pictures/Trip").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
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
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) media.findViewById(R.id.gridViewFromMediaChooser);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((BucketItem) grid.getAdapter().getItem(i)).name.equals(name)) {
                grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
                return media;
            }
        }
        throw new AssertionError("no bucket " + name);
    }
}
