/*
 * Drives the documents screen: files go into a temporary Documents folder, the home screen is
 * launched over it, and the documents tile opens DocumentsActivity, whose first page lists every
 * document and whose second lists only the text-type ones. The helpers read whichever adapter view
 * a page's ViewSwitcher currently shows, so each assertion follows the grid/list toggle. The tests
 * cover switching tabs, opening a file with a view intent, long-press selection and select all, a
 * recreated screen, the empty pages, and delete and rename reaching both pages.
 */
package com.application.filemanager.folders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ViewSwitcher;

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
public class DocumentsActivityTest {

    /**
     * A new directory for each test serves as the launch root, so files placed by one test never
     * appear in another.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    /**
     * Returns the switcher child that is visible now, grid or list; the cast assumes both children
     * are adapter views.
     */
    private static AdapterView<?> shown(Fragment page) {
        return (AdapterView<?>) ((ViewSwitcher) page.getView().findViewById(R.id.viewswitcher)).getCurrentView();
    }

    /**
     * Sorts a copy of the row names so the assertions hold whatever order the adapter uses.
     */
    private static List<String> names(Fragment page) {
        List<String> names = texts(shown(page), R.id.txt_medianame);
        Collections.sort(names);
        return names;
    }

    @Test
    public void theTabsListAllDocumentsAndTheTextFilesAndOpenThem() throws Exception {
        place(new File(files.getRoot(), "Documents"), "report.doc");
        place(new File(files.getRoot(), "Documents"), "notes.txt");
        // open is given the launched home screen, the documents tile and the screen class, and the
        // test uses the DocumentsActivity it returns.
        DocumentsActivity screen = open(AppStart.launch(files.getRoot()), R.id.ll_docs, DocumentsActivity.class);
        // Index 0 is the page of all documents and index 1 the text page, as the name assertions
        // below show.
        Fragment all = screen.fragments.get(0);
        Fragment text = screen.fragments.get(1);
        assertEquals(Arrays.asList("notes.txt", "report.doc"), names(all));
        // The page starts on the grid child of its switcher; the menu step below moves it to the
        // list.
        assertEquals(R.id.gridview, shown(all).getId());

        // The tab with the id tab_archived moves the pager to page 1, where notes.txt is the only
        // file that qualifies.
        screen.findViewById(R.id.tab_archived).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vpager)).getCurrentItem());
        assertEquals(Arrays.asList("notes.txt"), names(text));

        // A single change-view item switches both pages to the list, so the mode is shared rather
        // than kept per page.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_changeView));
        assertEquals(R.id.list, shown(all).getId());
        assertEquals(R.id.list, shown(text).getId());

        // Row 0 of the text page is notes.txt, its only row; the started intent points at the file
        // under external storage, where files placed under the temporary root are expected to
        // appear.
        shown(text).performItemClick(null, 0, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Documents/notes.txt")), view.getData());

        AdapterView<?> list = shown(all);
        // The index is looked up by name because the list order is not asserted; the long press
        // then starts a selection holding just report.doc.
        int report = texts(list, R.id.txt_medianame).indexOf("report.doc");
        list.getOnItemLongClickListener().onItemLongClick(list, null, report, 0);
        assertEquals(Collections.singleton(new File(Environment.getExternalStorageDirectory(), "Documents/report.doc")),
                screen.selectedFiles);
        // Idling the main looper runs the posted redraw, so the row's check mark is visible when
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(report).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());

        // notes.txt stands on both pages; a second select all still ends the selection
        screen.onActionItemClicked(null, new RoboMenuItem(R.id.action_selectAll));
        // Two files, not three: selectedFiles is compared with sets, so notes.txt is counted once
        // even though both pages list it.
        assertEquals(2, screen.selectedFiles.size());
        screen.onActionItemClicked(null, new RoboMenuItem(R.id.action_selectAll));
        assertEquals(Collections.emptySet(), screen.selectedFiles);
    }

    /**
     * recreate() tears the activity down and builds it again, as a turned screen does; the new
     * instance must rebuild its pages and still route long presses into selectedFiles.
     */
    @Test
    public void aTurnedScreenShowsAndSelectsItsDocuments() throws Exception {
        place(new File(files.getRoot(), "Documents"), "report.doc");
        Activity home = AppStart.launch(files.getRoot());
        home.findViewById(R.id.ll_docs).performClick();
        // The intent that the home tile started is handed to the controller, so the recreated
        // screen receives the same extras.
        DocumentsActivity screen = Robolectric.buildActivity(DocumentsActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().recreate().get();
        AdapterView<?> shown = shown(screen.fragments.get(0));
        assertEquals(Arrays.asList("report.doc"), texts(shown, R.id.txt_medianame));
        shown.getOnItemLongClickListener().onItemLongClick(shown, null, 0, 0);
        assertEquals(Collections.singleton(new File(Environment.getExternalStorageDirectory(), "Documents/report.doc")),
                screen.selectedFiles);
    }

    @Test
    public void withNoDocumentsBothPagesSayNothingFoundAndChangeViewWorks() throws Exception {
        // Launching with null places no files, so both pages are NoDataFragment instances.
        DocumentsActivity screen = open(AppStart.launch(null), R.id.ll_docs, DocumentsActivity.class);
        // The flag is read before the toggle, so the check below holds whatever value an earlier
        // test left behind.
        boolean grid = FileUtils.useGridView;
        assertTrue(screen.fragments.get(0) instanceof NoDataFragment);
        assertTrue(screen.fragments.get(1) instanceof NoDataFragment);
        // The empty page holds one text, the nothing-found message.
        assertEquals(Arrays.asList("Nothing found here"), texts(screen.fragments.get(0).getView(), View.NO_ID));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_changeView));
        assertEquals(!grid, FileUtils.useGridView);
        // After the view toggle, the banner still shows its single text.
        assertEquals(Arrays.asList("Ad"), texts(screen.findViewById(R.id.adsbanner), View.NO_ID));
    }
    @Test
    public void deleteAndRenameReachBothPages() throws Exception {
        // list.csv belongs on both pages, so a delete and a rename made on the first page must
        // also show on the text page.
        for (String name : new String[]{"report.doc", "notes.txt", "list.csv"}) {
            place(new File(files.getRoot(), "Documents"), name);
        }
        DocumentsActivity screen = open(AppStart.launch(files.getRoot()), R.id.ll_docs, DocumentsActivity.class);
        Fragment all = screen.fragments.get(0);
        Fragment text = screen.fragments.get(1);
        act(screen, all, "notes.txt", R.id.action_delete);
        // The delete asks for confirmation; only the positive button removes the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete completes asynchronously, so the test waits for the first page to drop
        // notes.txt before it checks the text page.
        AppStart.runUntil(() -> !names(all).contains("notes.txt"));
        assertEquals(Arrays.asList("list.csv"), names(text));

        act(screen, all, "list.csv", R.id.action_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("table.csv");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No wait is needed here: both pages show table.csv as soon as the positive button is
        // clicked.
        assertEquals(Arrays.asList("report.doc", "table.csv"), names(all));
        assertEquals(Arrays.asList("table.csv"), names(text));
        // After the switch to the other child, the view is filled from the renamed data, so the
        // new name survives the change of view.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_changeView));
        assertEquals(Arrays.asList("report.doc", "table.csv"), names(all));
    }

    /** Long-presses NAME on PAGE and runs ITEM of the selection's action mode. */
    private static void act(DocumentsActivity screen, Fragment page, String name, int item) {
        AdapterView<?> shown = shown(page);
        // NAME must be listed on the page's visible view, since its position is taken from the row
        // texts.
        shown.getOnItemLongClickListener().onItemLongClick(shown, null, texts(shown, R.id.txt_medianame).indexOf(name), 0);
        // A null mode is passed, so the activity handles the item without the ActionMode it
        // created.
        screen.onActionItemClicked(null, new RoboMenuItem(item));
    }
}
