/*
 * Drives EBookActivity, the e-book shelf, under Robolectric, using books that ReadingFixtures
 * writes into the logged-in user's shelf folder. Each test waits for the shelf's scan to finish,
 * shown by its refresh progress bar turning GONE, before working with the shelf. It then reads
 * rows built from the adapter, dialogs picked up through ShadowDialog, and Intents taken from the
 * shadow activity. Online tests register the user on the PortalServer and check both the local
 * stores (IndividualResourcesTable, EndorsesTable, BooksDatabase) and what the server reports
 * through WebServiceUtil. Because the folders live on the shared /sdcard, clean() deletes them
 * after every test.
 */
package com.mobile.chopstick.reading.ebook;

import static com.mobile.chopstick.reading.ReadingFixtures.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.EndorsesActivity;
import com.mobile.chopstick.portal.LoginActivity;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.data.SyncMetaDataInfo;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.ReadingFixtures;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.FBReader;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.BookInfoActivity;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.BooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The e-book shelf: its rows, opening, deleting, syncing and shaking. */
@RunWith(RobolectricTestRunner.class)
public class EBookActivityTest {

    @After
    public void clean() {
        ReadingFixtures.deleteShelves();
    }

    /**
     * setup() runs create, start and resume, but the scan then continues in the background, so the
     * controller is returned only once the progress bar is gone; callers rely on that before
     * reading any rows.
     */
    private static ActivityController<EBookActivity> showShelf() throws Exception {
        final ActivityController<EBookActivity> shelf = Robolectric.buildActivity(EBookActivity.class).setup();
        ReadingFixtures.waitFor(() -> shelf.get().findViewById(R.id.refresh_progressBar).getVisibility() == View.GONE);
        return shelf;
    }

    private static ListView list(EBookActivity shelf) {
        return (ListView) shelf.findViewById(R.id.lv_data);
    }

    private static View row(EBookActivity shelf, int position) {
        // Builds a fresh row view from the adapter instead of reading laid-out children, so any
        // position can be inspected even when the ListView has not laid it out.
        return list(shelf).getAdapter().getView(position, null, list(shelf));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the item texts from the list of the latest AlertDialog, such as the choices of the
     * long-press menu.
     */
    private static String[] dialogItems() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        String[] texts = new String[items.getAdapter().getCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.getAdapter().getItem(i).toString();
        }
        return texts;
    }

    /**
     * Clicks an item of the latest dialog by index, in the same order that dialogItems returns.
     */
    private static void chooseItem(int which) {
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    /**
     * Two books are written, one of them in a sub folder, plus a table row for a file that does
     * not exist; after the scan the shelf lists exactly the two files and has dropped the missing
     * book's row.
     */
    @Test
    public void shelfRowsFollowTheUserFolderAndEachRowKnowsItsEndorsementsBackAndSearch() throws Exception {
        String mail = ReadingFixtures.login(false);
        File shelfDir = ReadingFixtures.shelf(mail);
        File first = ReadingFixtures.makeEpub(new File(shelfDir, "甲书.epub"), "甲书", 5);
        ReadingFixtures.makeEpub(new File(shelfDir, "sub/乙书.epub"), "乙书", 5);
        String gone = ReadingFixtures.shelve(mail, new File(shelfDir, "已删.epub"), "已删");
        // This is the same uuid the scan gives the file, so the endorsement added below is counted
        // on that book's row.
        String firstUuid = CommonUtil.getHash(first.getAbsolutePath()) + ".epub";
        new EndorsesTable().add(context(), "e1", mail, mail, "读者", "", firstUuid, "甲书", "第1段。", "妙",
                CommonUtil.getNow(), "0", 1, 0, "1");

        EBookActivity shelf = showShelf().get();
        assertEquals(2, list(shelf).getAdapter().getCount());
        assertFalse(new IndividualResourcesTable().hasUUID(context(), gone, mail));
        View firstRow = null;
        // The row order is not fixed, so both rows are searched for the title.
        for (int i = 0; i < 2; i++) {
            if (text(row(shelf, i), R.id.source_name).contains("甲书")) {
                firstRow = row(shelf, i);
            }
        }
        assertTrue(text(firstRow, R.id.source_author).contains("作者甲"));
        assertTrue(text(firstRow, R.id.source_progress).contains("0%"));
        // endorse_num shows the count of the single endorsement added above.
        assertEquals("1", text(firstRow, R.id.endorse_num));
        firstRow.findViewById(R.id.endorse_num).performClick();
        Intent endorses = Shadows.shadowOf(shelf).getNextStartedActivity();
        assertEquals(EndorsesActivity.class.getName(), endorses.getComponent().getClassName());
        // Opened from the shelf, the endorsement list is flagged as local.
        assertEquals("localFlag", endorses.getStringExtra("activityFlag"));

        // While logged in, ibtnBack on this screen starts SearchActivity; the logged-out test
        // expects LoginActivity instead.
        shelf.findViewById(R.id.ibtnBack).performClick();
        assertEquals("com.mobile.chopstick.portal.SearchActivity",
                Shadows.shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        // Back first asks for confirmation, and the activity keeps running until the dialog's
        // positive button is pressed.
        shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shelf.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that any work the click posted runs before the finishing check.
        ShadowLooper.idleMainLooper();
        assertTrue(shelf.isFinishing());
    }

    /**
     * Logged out, with a folder that exists but is empty, the scan toasts the empty message and
     * removes the user's rows, including the stale one seeded here; the back button then leads to
     * LoginActivity.
     */
    @Test
    public void loggedOutSearchAsksForLoginAndAnEmptyFolderEmptiesTheShelf() throws Exception {
        String mail = ReadingFixtures.login(false);
        SharedPreference.setHasLogin(context(), false);
        // mkdirs makes the folder exist but leaves it empty, and shelve adds a row for a file that
        // is never written.
        ReadingFixtures.shelf(mail).mkdirs();
        ReadingFixtures.shelve(mail, new File(ReadingFixtures.shelf(mail), "旧书.epub"), "旧书");

        EBookActivity shelf = showShelf().get();
        assertEquals(shelf.getString(R.string.scan_private_ebook_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(new IndividualResourcesTable().get(context(), mail, "1").isEmpty());
        shelf.findViewById(R.id.ibtnBack).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A full open-and-read round trip goes from a shelf row to BookInfoActivity (given the book's
     * uuid) and on to FBReader. Moving the reader to paragraph 4 and closing it must store
     * "4|0|50%" both locally and on the server. It must also record the book as the latest one and
     * reopen it at paragraph 4.
     */
    @Test
    public void aRowOpensTheBookAndLeavingItRecordsProgressLatestBookAndServerMetadataAndReopensThere() throws Exception {
        final String mail = ReadingFixtures.login(true);
        File book = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), "读本.epub"), "读本", 10);
        final String uuid = CommonUtil.getHash(book.getAbsolutePath()) + ".epub";
        ActivityController<EBookActivity> shelf = showShelf();

        list(shelf.get()).performItemClick(null, 0, 0);
        Intent info = Shadows.shadowOf(shelf.get()).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(uuid, info.getStringExtra("CurrentBookUUID"));
        // BookInfoActivity is built from the shelf's Intent, and clickButton presses every Button
        // in its content view to reach the read action.
        BookInfoActivity bookInfo = Robolectric.buildActivity(BookInfoActivity.class, info).setup().get();
        clickButton(bookInfo.findViewById(android.R.id.content));
        Intent read = Shadows.shadowOf(bookInfo).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), read.getComponent().getClassName());

        // The shelf is paused while the reader runs and resumed only after the reader is
        // destroyed, and the row is then polled until it shows 50%.
        shelf.pause();
        ActivityController<FBReader> reader = Robolectric.buildActivity(FBReader.class, read).setup();
        // Moving to paragraph 4 is expected to produce the stored string "4|0|50%", whose first
        // field matches this paragraph and whose last field is the percent shown on the row.
        reader.get().getReader().getTextView().gotoPosition(4, 0, 0);
        reader.pause().stop().destroy();
        shelf.resume();
        ReadingFixtures.waitFor(() -> text(row(shelf.get(), 0), R.id.source_progress).contains("50%"));

        assertEquals(uuid, SharedPreference.getLastestEbook(context()));
        assertEquals("4|0|50%", new IndividualResourcesTable().getResourceInfo(context(), uuid, mail).get("uploadProgress"));
        // The server copy may arrive later than the local one, so it is polled rather than read
        // once.
        ReadingFixtures.waitFor(() -> "4|0|50%".equals(
                WebServiceUtil.getReaderMetaData(context(), mail, "pw", uuid).getProgress()));
        // A new reader built from the same Intent must start at the stored paragraph.
        FBReader again = Robolectric.buildActivity(FBReader.class, read).setup().get();
        assertEquals(4, again.getReader().getTextView().getStartCursor().getParagraphIndex());
        assertEquals("读本", again.getReader().Model.Book.getTitle());
    }

    /**
     * Returns the position of the first row whose name contains the text, and throws an
     * AssertionError naming the book when it is missing, so the failure says which one.
     */
    private static int rowOf(EBookActivity shelf, String name) {
        for (int i = 0; i < list(shelf).getAdapter().getCount(); i++) {
            if (text(row(shelf, i), R.id.source_name).contains(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not on the shelf");
    }

    /**
     * Calls the list's long-click listener directly with a null view; true means the shelf
     * consumed the press, after which its menu dialog is read.
     */
    private static void longPress(EBookActivity shelf, String name) {
        int position = rowOf(shelf, name);
        assertTrue("the long press is consumed",
                list(shelf).getOnItemLongClickListener().onItemLongClick(list(shelf), null, position, position));
    }

    /**
     * Asks the server for the user's backed-up e-books and looks for the uuid among their
     * resourceId values.
     */
    private static boolean backedUp(String mail, String uuid) throws Exception {
        for (java.util.HashMap<String, String> backup : WebServiceUtil.getBackupResources(context(), mail, "pw", "getBackupEBooks")) {
            if (uuid.equals(backup.get("resourceId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three books are scanned and backed up. The first, deleted with item 0, leaves disk, table
     * and server and is recorded in SharedPreference.deletedIds. The second, deleted with item 1,
     * leaves disk only and stays backed up. Clear-all then removes the last book and toasts a
     * count of 1.
     */
    @Test
    public void backedUpBooksDeleteEverywhereOrLocallyOthersOnlyLocallyAndClearAllCounts() throws Exception {
        final String mail = ReadingFixtures.login(true);
        File everywhere = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), "甲书.epub"), "甲书", 3);
        File local = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), "乙书.epub"), "乙书", 3);
        ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), "丙书.epub"), "丙书", 3);
        final String everywhereId = CommonUtil.getHash(everywhere.getAbsolutePath()) + ".epub";
        final String localId = CommonUtil.getHash(local.getAbsolutePath()) + ".epub";
        final IndividualResourcesTable table = new IndividualResourcesTable();
        final EBookActivity shelf = showShelf().get();
        // the shelf's scan backs the books up (FileHelper.syncResource)
        ReadingFixtures.waitFor(() -> "1".equals(table.isUploaded(context(), everywhereId, mail).get("uploaded"))
                && "1".equals(table.isUploaded(context(), localId, mail).get("uploaded")));

        longPress(shelf, "甲书");
        // A backed-up book offers two choices, while a book that is not backed up offers only one
        // (see the next test).
        assertEquals(2, dialogItems().length);
        chooseItem(0);
        // Waits up to 15 seconds for the delete worker to end; the list still shows 3 afterwards
        // because its change only happens on the main thread, which waitFor then runs.
        ReflectionHelpers.<Thread>getField(shelf, "deleResourceThread").join(15000);
        assertEquals("the list changes on the main thread only", 3, list(shelf).getAdapter().getCount());
        ReadingFixtures.waitFor(() -> list(shelf).getAdapter().getCount() == 2);
        assertFalse(everywhere.exists());
        assertFalse(table.hasUUID(context(), everywhereId, mail));
        assertFalse(backedUp(mail, everywhereId));
        // deletedIds is a static field of SharedPreference that must now hold the id deleted
        // everywhere.
        assertTrue(SharedPreference.deletedIds.contains(everywhereId));

        longPress(shelf, "乙书");
        // Item 1 deletes only locally: the file goes, but the server backup stays.
        chooseItem(1);
        ReadingFixtures.waitFor(() -> list(shelf).getAdapter().getCount() == 1);
        assertFalse(local.exists());
        assertTrue(backedUp(mail, localId));

        // Clear-all asks for confirmation before doing anything.
        Shadows.shadowOf(shelf).clickMenuItem(R.id.resource_allclear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The thread field is only set once the click's posted work runs, so main-looper tasks are
        // run one at a time until it appears.
        while (ReflectionHelpers.getField(shelf, "deleteAllResourcesThread") == null) {
            ShadowLooper.runMainLooperOneTask(); // the button's click
        }
        ReflectionHelpers.<Thread>getField(shelf, "deleteAllResourcesThread").join(15000);
        assertEquals("the list changes on the main thread only", 1, list(shelf).getAdapter().getCount());
        // Only one book was left on the shelf, so the toast reports a count of 1.
        ReadingFixtures.waitFor(() -> shelf.getString(R.string.ebook_dele_count, 1).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(shelf).getAdapter().getCount());
        // After clear-all the user's folder is empty, with the files of both earlier deletes gone
        // as well.
        assertEquals(0, ReadingFixtures.shelf(mail).listFiles().length);
    }

    /**
     * Logged out, the scan backs nothing up, so the long-press menu has only the local delete,
     * which removes both the file and the row.
     */
    @Test
    public void notBackedUpBooksOfferOnlyTheLocalDelete() throws Exception {
        final String mail = ReadingFixtures.login(false);
        // logged out, the shelf backs nothing up
        SharedPreference.setHasLogin(context(), false);
        final File book = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), "甲书.epub"), "甲书", 3);
        final EBookActivity shelf = showShelf().get();

        longPress(shelf, "甲书");
        assertEquals(1, dialogItems().length);
        chooseItem(0);
        // The file and the list change separately, so each is polled on its own.
        ReadingFixtures.waitFor(() -> !book.exists());
        ReadingFixtures.waitFor(() -> list(shelf).getAdapter().getCount() == 0);
        assertTrue(new IndividualResourcesTable().get(context(), mail, "1").isEmpty());
    }

    /**
     * Restores a book lost on this phone. The scan first backs it up, and the server is then given
     * reading metadata "6|0|70%" and one endorsement at paragraph 6, after which the file is
     * deleted. The sync menu must download it again and restore progress 70%, the endorsement, and
     * a stored reading position at paragraph 6.
     */
    @Test
    public void syncDownloadsTheBackedUpBooksAndRestoresPositionProgressAndEndorsements() throws Exception {
        final String mail = ReadingFixtures.login(true);
        File book = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), "同步书.epub"), "同步书", 10);
        final String uuid = CommonUtil.getHash(book.getAbsolutePath()) + ".epub";
        final IndividualResourcesTable table = new IndividualResourcesTable();
        // A whole shelf lifecycle runs only so its scan backs the book up; the wait that follows
        // polls the server for the backup.
        showShelf().pause().stop().destroy();
        ReadingFixtures.waitFor(() -> backedUp(mail, uuid));
        // read and annotated on another phone
        WebServiceUtil.writeReadMetaData(context(), mail, "pw", uuid, "6|0|70%", "2024-01-01 08:00:00", "2024-01-02 09:00:00");
        WebServiceUtil.uploadEndorse(context(), mail, "pw", "e-" + uuid, uuid, "同步书", "第6段。", "好", "6", "0", "0", "1", "");
        // this phone has lost the book
        assertTrue(book.delete());

        final EBookActivity shelf = showShelf().get();
        // The reopened shelf's scan found no file, so the book's row is gone before the sync.
        assertFalse(table.hasUUID(context(), uuid, mail));
        Shadows.shadowOf(shelf).clickMenuItem(R.id.resource_sync);
        // The success toast takes two counts, here 1 and 1; the next test expects 1 and 0 when the
        // download matches no row.
        ReadingFixtures.waitFor(() -> shelf.getString(R.string.ebook_sync_success, 1, 1).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(book.exists());
        // Reads progress from the user's first book row, guarded so that a missing row for this
        // uuid yields null instead of another value.
        assertEquals("70%", table.getResourceInfo(context(), uuid, mail).isEmpty() ? null
                : table.get(context(), mail, "1").get(0).get("progress"));
        assertEquals(1, new EndorsesTable().getResourceEndorses(context(), mail, uuid).size());
        // The stored book id links the table row to the reader's BooksDatabase, whose saved
        // position must be paragraph 6.
        long bookId = Long.parseLong(table.getBookId(context(), uuid, mail));
        assertEquals(6, BooksDatabase.Instance().getStoredPosition(bookId).getParagraphIndex());
    }

    @Test
    public void syncPassesByABackupThatHasNoRowHereAndStillSucceeds() throws Exception {
        final String mail = ReadingFixtures.login(true);
        // titled otherwise than its file: its download lands under the title, so the backup's id finds no row
        File book = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), "b.epub"), "乙书", 3);
        final String uuid = CommonUtil.getHash(book.getAbsolutePath()) + ".epub";
        showShelf().pause().stop().destroy();
        ReadingFixtures.waitFor(() -> backedUp(mail, uuid));
        assertTrue(book.delete());

        final EBookActivity shelf = showShelf().get();
        Shadows.shadowOf(shelf).clickMenuItem(R.id.resource_sync);
        ReadingFixtures.waitFor(() -> shelf.getString(R.string.ebook_sync_success, 1, 0).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(ReadingFixtures.shelf(mail), "乙书.epub").exists());
    }

    @Test
    public void shakingThePhoneTurnsToBluetooth() throws Exception {
        ReadingFixtures.login(false);
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the shelf is built, so the shelf finds it when it
        // registers for readings.
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        EBookActivity shelf = showShelf().get();

        // One reading of 30 on the x axis counts as a shake and must start the request to turn
        // Bluetooth on.
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {30f, 0f, 0f}).build());
        assertEquals(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE,
                Shadows.shadowOf(shelf).getNextStartedActivity().getAction());
    }

    /**
     * Depth-first walk that clicks every Button under the view in child order, not only the first
     * one it finds.
     */
    private static void clickButton(View view) {
        if (view instanceof Button) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickButton(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }
}
