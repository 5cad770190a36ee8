/*
 * Robolectric tests for the SMS and contacts backup screen. They fill the SMS and contacts
 * providers through the content resolver, take a backup from the empty-state button, restore it,
 * and read the XML file written to the backup folder. Helpers open the screen from the drawer,
 * wait for the toast that ends each background task, and place header-only backup files. Other
 * cases cover failures, the per-kind listing, and multi-select sharing and deletion.
 */
package com.application.filemanager.custom.systembackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.application.filemanager.custom.appbackup.BackupUtils;
import com.application.filemanager.custom.systembackup.importers.ImportTask;
import com.application.filemanager.custom.systembackup.tasks.BackupTask;
import com.application.filemanager.custom.systembackup.tasks.SmsBodyExporter;
import com.application.filemanager.folders.MainActivity;

import file.filemanagerpro.filemanagefree2018.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standins.AppStart;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Files.text;

/** The SMS and contacts backup screens, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AllBackupActivityTest {
    /**
     * Rows are inserted, deleted and queried directly through this provider URI.
     */
    private static final Uri SMS = Uri.parse("content://sms");
    private Activity home;
    private ContentResolver resolver;

    @Before
    public void startHome() throws Exception {
        home = AppStart.launch(null);
        // The resolver belongs to the home activity, and the backup screens are expected to read
        // the same data.
        resolver = home.getContentResolver();
        // the backup folder is fixed when BackupUtils loads, so it outlives each test's storage
        File[] left = MainActivity.backupDirectory.listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
    }

    @Test
    public void smsBackupThenRestoreGivesTheMessagesBack() throws Exception {
        // The body mixes XML-special characters and non-ASCII text, so the file must escape the
        // first and keep the second.
        sms("+4915100", "Lunch at <1> & then? – café", 1500000000000L);
        sms("+4915200", "See you", 1500000060000L);
        AllBackupActivity screen = open(R.id.smsbackup);
        File backup = backUp(screen);

        // The file name is the kind's prefix and a number; the test only checks that it is digits.
        assertTrue(backup.getName().matches("sms_export_\\d+\\.xml"));
        String xml = read(backup);
        // The root's count attribute must equal the number of messages written, here 2.
        assertTrue(xml, xml.contains("<messages count=\"2\""));
        assertTrue(xml, xml.contains("<message date=\"1500000000000\" address=\"+4915100\" type=\"1\""));
        // < > & are written as entities, while the dash and é are kept as they are.
        assertTrue(xml, xml.contains(">Lunch at &lt;1&gt; &amp; then? – café</message>"));
        assertEquals("Exported to " + backup, ShadowToast.getTextOfLatestToast());
        assertEquals("Total backups: 1", text(screen, R.id.total_backups));
        assertEquals("SMS (2)", rowText(screen, 0, R.id.txt_total));
        // Confirming the dialog shown after the backup shares the new file through a chooser
        // wrapping ACTION_SEND_MULTIPLE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(backup)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // One message is removed, so the restore must re-insert it and skip the one still present.
        resolver.delete(SMS, "address=?", new String[]{"+4915100"});
        restore(screen);
        assertEquals("Restore complete, 1 entry skipped", ShadowToast.getTextOfLatestToast());
        // Both messages come back, sorted by date, with address, body and date intact.
        assertEquals(Arrays.asList("+4915100 Lunch at <1> & then? – café 1500000000000", "+4915200 See you 1500000060000"),
                messages());
    }

    @Test
    public void smsBackupWithoutMessagesSaysThereIsNothing() {
        AllBackupActivity screen = open(R.id.smsbackup);
        assertEquals("No SMS backup found", text(screen, R.id.no_backup_msg));

        // With no messages the backup must write nothing and only show a toast.
        screen.findViewById(R.id.btn_first_backup).performClick();
        AppStart.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("There is nothing to back up", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.backupDirectory.list().length);
        // The no-backup layout stays visible because no file was written.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_backup_layout).getVisibility());
    }

    @Test
    public void contactsRestoreHandsTheMissingCardsToTheContactsApp() throws Exception {
        contact("Ann Lée", "+4915100");
        contact("Bo Ek", "+4915200");
        AllBackupActivity screen = open(R.id.contactbackup);
        File backup = backUp(screen);

        assertTrue(backup.getName().matches("contacts_export_\\d+\\.xml"));
        String xml = read(backup);
        assertTrue(xml, xml.contains("<contacts count=\"2\""));
        // A contact is stored as a vCard inside its element.
        assertTrue(xml, xml.contains("<contact lookup=\"0r2\">BEGIN:VCARD"));
        assertTrue(xml, xml.contains("FN:Bo Ek"));

        // Ann is removed, so her card must go to the contacts app while Bo is counted as skipped.
        resolver.delete(ContactsContract.Contacts.CONTENT_URI, "display_name=?", new String[]{"Ann Lée"});
        restore(screen);
        assertEquals("Restore complete, 1 entry skipped", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        // The viewed file holds only the missing cards.
        String cards = read(new File(view.getData().getPath()));
        assertTrue(cards, cards.contains("FN:Ann Lée\nTEL;TYPE=CELL:+4915100"));
        assertFalse(cards, cards.contains("Bo Ek"));
    }

    @Test
    public void aRestoreThatCannotRunSaysWhy() throws Exception {
        // the cards to hand over can't be written: a folder stands where they go
        contact("Ann Lée", "+4915100");
        AllBackupActivity screen = open(R.id.contactbackup);
        backUp(screen);
        resolver.delete(ContactsContract.Contacts.CONTENT_URI, "display_name=?", new String[]{"Ann Lée"});
        File cards = new File(MainActivity.backupDirectory, "contacts.vcf");
        cards.mkdir();
        restore(screen);
        // The toast shows the IO error's message, here the path followed by "(Is a directory)".
        assertEquals("Something went wrong: " + cards + " (Is a directory)", ShadowToast.getTextOfLatestToast());

        // a file that no restore reads
        File notes = place("notes_export_1500000000000.xml", "notes", 1, 1500000000000L);
        // The toast is reset so the wait below sees this task's toast and not the previous one.
        ShadowToast.reset();
        // Constructing the task is enough to show its confirmation dialog, which the next line
        // accepts.
        new ImportTask(new ProgressDialog(screen), notes, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        AppStart.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A file whose root element no restore reads is reported with this toast.
        assertEquals("Unsupported database structure", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBackupThatCannotBeWrittenWholeFails() throws Exception {
        sms("+4915100", "See you", 1500000000000L);
        AllBackupActivity screen = open(R.id.smsbackup);
        // storage that is full: every write fails
        File backup = new File(MainActivity.backupDirectory, "sms_export_1500000000000.xml");
        backup.getParentFile().mkdirs();
        // On Linux, writes to /dev/full fail with a no-space error, so the exporter's first write
        // fails.
        Files.createSymbolicLink(backup.toPath(), Paths.get("/dev/full"));
        try {
            // The exporter is called directly so its IOException reaches the test instead of a
            // toast.
            new SmsBodyExporter(new BackupTask(null, null, screen, 3)).exportTo(backup.toString());
            fail("reported as written");
        } catch (IOException expected) {
            // NOFOLLOW_LINKS checks the link itself, so the failed export must remove the link,
            // not just leave it dangling.
            assertFalse(Files.exists(backup.toPath(), LinkOption.NOFOLLOW_LINKS));
        }
    }

    @Test
    public void listShowsOnlyTheBackupsOfItsKind() throws Exception {
        File mine = place("contacts_export_1500000000000.xml", "contacts", 7, 1500433200000L);
        // An SMS backup sits in the same folder and must not show on the contacts screen.
        place("sms_export_1500000000000.xml", "messages", 4, 1500433200000L);

        AllBackupActivity screen = open(R.id.contactbackup);

        assertEquals("Total backups: 1", text(screen, R.id.total_backups));
        assertEquals(1, screen.adapter.getCount());
        assertEquals("Contacts (7)", rowText(screen, 0, R.id.txt_total));
        // The row shows the full path of the file.
        assertEquals(mine.toString(), rowText(screen, 0, R.id.txt_path));
        // the header's date, not the name's
        assertEquals(BackupUtils.formatDateEu(1500433200000L), rowText(screen, 0, R.id.txt_time));
    }

    @Test
    public void selectedBackupsAreSharedAndDeleted() throws Exception {
        File first = place("sms_export_1500000000000.xml", "messages", 4, 1500000000000L);
        File second = place("sms_export_1500000100000.xml", "messages", 5, 1500000100000L);
        AllBackupActivity screen = open(R.id.smsbackup);
        ListView list = rows(screen);

        // A long press starts selection with that row, and the title shows the count.
        longPress(list, 0);
        assertEquals("SMS(1)", text(screen, R.id.txt_backupname));
        screen.findViewById(R.id.btn_selectall).performClick();
        assertEquals("SMS(2)", text(screen, R.id.txt_backupname));
        // Sharing sends every selected file, in list order.
        screen.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.fromFile(first), Uri.fromFile(second)),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Back first leaves selection mode rather than finishing the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("SMS Backup", text(screen, R.id.txt_backupname));
        // Select all is hidden outside selection mode, which is why the next block long-presses
        // again before using it.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_selectall).getVisibility());

        // selecting all again after Back
        longPress(list, 1);
        screen.findViewById(R.id.btn_selectall).performClick();
        assertEquals("SMS(2)", text(screen, R.id.txt_backupname));
        // Deleting asks for confirmation first.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.backupmenu_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the selected backups?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(BUTTON_POSITIVE).performClick();

        assertFalse(first.exists() || second.exists());
        // With both files removed the screen falls back to its no-backup layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_backup_layout).getVisibility());
    }

    /**
     * Opens the screen from the given drawer row through the intent that row starts.
     */
    private AllBackupActivity open(int drawerRow) {
        home.findViewById(drawerRow).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AllBackupActivity.class, intent).setup().get();
    }

    /** Taps "Take First Backup" and waits for its toast; gives the one file in the backup folder. */
    private static File backUp(AllBackupActivity screen) {
        // Holds only because startHome empties the backup folder, which makes the new file the
        // only one.
        screen.findViewById(R.id.btn_first_backup).performClick();
        AppStart.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] files = MainActivity.backupDirectory.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /** Taps the first backup, then Restore in its dialog, and waits for the result's toast. */
    private static void restore(AllBackupActivity screen) {
        ListView list = rows(screen);
        // Clicking the first row shows the restore dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Cleared so the wait is only satisfied by the restore's toast.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        AppStart.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static ListView rows(AllBackupActivity screen) {
        ListView list = screen.findViewById(R.id.backup_list);
        // The list is populated without a layout pass, so its rows exist as children to read and
        // click.
        shadowOf(list).populateItems();
        return list;
    }

    private static String rowText(AllBackupActivity screen, int row, int id) {
        // Trimmed because the compared texts carry no padding.
        return ((TextView) rows(screen).getChildAt(row).findViewById(id)).getText().toString().trim();
    }

    private static void longPress(ListView list, int row) {
        // Calls the listener directly, because a long press needs the row's child view and
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
    }

    private void sms(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        resolver.insert(SMS, values);
    }

    private List<String> messages() {
        List<String> rows = new ArrayList<>();
        // Sorted by date so the restored list compares in a fixed order, and the cursor closes
        // after reading.
        try (Cursor cursor = resolver.query(SMS, new String[]{"address", "body", "date"}, null, null, "date")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
            }
        }
        return rows;
    }

    private void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // The phone number goes in under the column "number" in the same insert as the name.
        values.put("number", number);
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    /** A backup file as the exporters write it (header only). */
    private static File place(String name, String root, int count, long date) throws Exception {
        // Written straight into the backup folder, so the screen lists it like one it made itself.
        File file = new File(MainActivity.backupDirectory, name);
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            // The date attribute is the one the list shows, and it can differ from the number in
            // the file name.
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + " count=\"" + count + "\" date=\""
                    + date + "\">\n</" + root + ">\n");
        }
        return file;
    }

    private static String read(File file) throws Exception {
        // Read as UTF-8 so the non-ASCII text compares as written.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
