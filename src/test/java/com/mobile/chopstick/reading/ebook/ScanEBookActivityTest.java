/*
 * Drives importing books from the card end to end under Robolectric. The shelf's search button
 * yields an intent that starts ScanEBookActivity. The test then taps rows of that list to open a
 * temporary folder, check a size label and an empty-folder toast, and select one text file and one
 * EPUB. Committing converts the text file and copies both books into the user's shelf folder.
 * Resuming the paused shelf must then show a count toast and two rows, and the resource table must
 * key each row by the hash of the book's path.
 */
package com.mobile.chopstick.reading.ebook;

import static com.mobile.chopstick.reading.ReadingFixtures.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.reading.ReadingFixtures;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Adding books from the card: from the shelf, browse, pick, convert, copy to the user's shelf. */
@RunWith(RobolectricTestRunner.class)
public class ScanEBookActivityTest {

    /**
     * The unique suffix gives each run its own folder, so files left by an earlier run cannot add
     * rows to the list.
     */
    private final File folder = new File("/sdcard/h9add" + ReadingFixtures.unique());

    /**
     * Runs after every test, even a failing one, removing the users' shelves and the scanned
     * folder.
     */
    @After
    public void clean() {
        ReadingFixtures.deleteShelves();
        ReadingFixtures.delete(folder);
    }

    /**
     * The adapter holds no plain names, so each row is rendered and its name label compared; a
     * missing name fails the test rather than returning -1.
     */
    private static int find(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.MyDocumentName);
            if (row.getText().toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void tap(ListView list, String name) {
        int i = find(list, name);
        // No view is passed, and the position doubles as the row id.
        list.performItemClick(null, i, i);
    }

    @Test
    public void picksTxtAndEpubRefusesAnEmptyFolderAndTheShelfShowsAndCountsThem() throws Exception {
        final String mail = ReadingFixtures.login(false);
        SharedPreference.setHasLogin(context(), false);
        new File(folder, "空").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "小说.txt"));
        out.write("第一章\n\n风起于青萍之末。\n".getBytes("GBK"));
        out.close();
        ReadingFixtures.makeEpub(new File(folder, "book.epub"), "测试之书", 3);
        // listed, not picked
        RandomAccessFile big = new RandomAccessFile(new File(folder, "长篇.txt"), "rw");
        // setLength gives 1,500,000 bytes without writing content, which the row must show as
        // 1.5MB (1,500,000 / 1,000,000).
        big.setLength(1500000);
        big.close();

        final ActivityController<EBookActivity> shelf = Robolectric.buildActivity(EBookActivity.class).setup();
        shelf.get().findViewById(R.id.ibtnSearch).performClick();
        Intent scan = Shadows.shadowOf(shelf.get()).getNextStartedActivity();
        // Pausing the shelf here lets the later resume() rerun its rescan, as when the user comes
        // back from the scan screen.
        shelf.pause();
        ScanEBookActivity activity = Robolectric.buildActivity(ScanEBookActivity.class, scan).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_data);
        tap(list, folder.getName());
        TextView size = (TextView) list.getAdapter().getView(find(list, "长篇.txt"), null, list).findViewById(R.id.MyDocumentInfo);
        assertEquals(activity.getString(R.string.scan_ebook_document_size, "1.5MB"), size.getText().toString());
        tap(list, "空");
        assertEquals(activity.getString(R.string.scan_ebook_empty_directory_alarm), ShadowToast.getTextOfLatestToast());
        tap(list, "小说.txt");
        tap(list, "book.epub");
        activity.findViewById(R.id.ibtnCommit).performClick();
        // The commit finishes off the main thread, so the test polls until the activity finishes
        // instead of asserting at once.
        ReadingFixtures.waitFor(() -> activity.isFinishing());

        // The text file keeps its base name and gains the .epub extension once converted.
        assertTrue(new File(ReadingFixtures.shelf(mail), "小说.epub").exists());
        assertTrue(new File(ReadingFixtures.shelf(mail), "book.epub").exists());
        shelf.resume();
        // The toast text must equal the string formatted with 2, one for each imported book.
        ReadingFixtures.waitFor(() -> shelf.get().getString(R.string.scan_ebook_shelves, 2).equals(ShadowToast.getTextOfLatestToast()));
        ReadingFixtures.waitFor(() -> ((ListView) shelf.get().findViewById(R.id.lv_data)).getAdapter() != null
                && ((ListView) shelf.get().findViewById(R.id.lv_data)).getAdapter().getCount() == 2);
        // the shelf's rescan keys the rows by the books' places on the shelf
        List<HashMap<String, String>> rows = new IndividualResourcesTable().get(context(), mail, "1");
        assertEquals(2, rows.size());
        for (HashMap<String, String> row : rows) {
            // Each uuid must equal the path's hash followed by .epub.
            assertEquals(CommonUtil.getHash(row.get("path")) + ".epub", row.get("uuid"));
        }
    }
}
