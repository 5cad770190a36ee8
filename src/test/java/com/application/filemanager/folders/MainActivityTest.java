package com.application.filemanager.folders;

import android.app.Activity;

import file.filemanagerpro.filemanagefree2018.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standins.AppStart;

import static testutil.Files.place;
import static testutil.Files.text;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    @Test
    public void homeScreenCountsTheMediaOnExternalStorage() throws Exception {
        File root = files.getRoot();
        place(new File(root, "DCIM/Camera"), "one.jpg");
        place(new File(root, "Pictures"), "two.png");
        place(new File(root, "Movies"), "clip.mp4");
        place(new File(root, "Music"), "song.mp3");

        Activity home = AppStart.launch(root);

        assertEquals("(2)", text(home, R.id.txt_totalimages));
        assertEquals("(1)", text(home, R.id.txt_totalvideos));
        assertEquals("(1)", text(home, R.id.txt_totalmusic));
    }
}
