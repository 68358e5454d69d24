/*
 * Exercises MobileNewsActivity against the Robolectric MMS content provider. putMms writes inbox
 * messages part by part, network sets the active connection and its APN, and openShelf starts the
 * activity and pumps the main looper until its list has an adapter. Each test registers and logs
 * in a new user. It then checks which messages become EPUB books in that user's folder, what text
 * and picture they hold, which messages leave the inbox, and how the list reacts to a tap, a
 * long-press delete and a delete-all. tearDown empties and removes the folder.
 */
package com.mobile.chopstick.reading.mobilenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.ChopstickDB;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.ReadingFixtures;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.BookInfoActivity;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.BooksDatabase;
import com.mobile.chopstick.wapProxy.WapProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.PortalServer;
import standin.device.DeviceStandIns;

/** The mobile-news shelf: MMS newspapers in the phone's inbox become books on it. */
@RunWith(RobolectricTestRunner.class)
public class MobileNewsActivityTest {

    /**
     * The user's book folder, set in setUp from the mail address and emptied in tearDown.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        DeviceStandIns.register();
        PortalServer.ensureStarted();
        // the app's singletons keep the Context of the test that made them
        ReflectionHelpers.setStaticField(WapProxy.class, "wapProxy", null);
        ReflectionHelpers.setStaticField(ChopstickDB.class, "chopstickDB", null);
        ReflectionHelpers.setStaticField(BooksDatabase.class, "ourInstance", null);
        Context c = RuntimeEnvironment.getApplication();
        // Both the mail and the nickname use nanoTime, so each test registers a new user; the
        // nickname suffix is nanoTime % 100000, at most five digits.
        String mail = "mn" + System.nanoTime() + "@test.cn";
        String token = CommonUtil.getMD5Str("secret1");
        // Registration must return "0", which the test treats as success before storing the login
        // in preferences.
        assertEquals("0", WebServiceUtil.register(c, mail, "读报" + System.nanoTime() % 100000, token, "1", ""));
        SharedPreference.setMail(c, mail);
        SharedPreference.setUserToken(c, token);
        SharedPreference.setHasLogin(c, true);
        // Formatting the path resource with the mail yields the same folder the activity writes
        // books into.
        folder = new File(String.format(c.getString(R.string.scan_private_mobilenews_path), mail));
    }

    @After
    public void tearDown() {
        // listFiles returns null when the folder was never created, so nothing is deleted then;
        // only direct children are removed before the folder itself.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        folder.delete();
    }

    /** Puts an MMS into the phone's inbox as the system MMS app stores it (SMIL, text, picture), newest. */
    private static long arrivals = System.currentTimeMillis() / 1000;

    /**
     * The shared arrivals counter is incremented before it is stored as the date, so each call is
     * strictly newer than the one before, even within the same second. The message's row id, taken
     * from the inserted URI, is returned so tests can address its parts.
     */
    public static long putMms(String sender, String subject, String text, byte[] picture) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues pdu = new ContentValues();
        pdu.put("sub", subject);
        pdu.put("date", ++arrivals);
        long id = Long.parseLong(cr.insert(Uri.parse("content://mms/inbox"), pdu).getLastPathSegment());
        ContentValues addr = new ContentValues();
        addr.put("address", sender);
        addr.put("type", 137);
        cr.insert(Uri.parse("content://mms/" + id + "/addr"), addr);
        Uri parts = Uri.parse("content://mms/" + id + "/part");
        ContentValues smil = new ContentValues();
        smil.put("seq", -1);
        smil.put("ct", "application/smil");
        // The SMIL refers to the picture and the text by the names pic.png and t.txt, which the
        // two parts below carry in cl.
        smil.put("text", "<smil><body><par><img src=\"pic.png\"/><text src=\"t.txt\"/></par></body></smil>");
        cr.insert(parts, smil);
        ContentValues txt = new ContentValues();
        txt.put("ct", "text/plain");
        txt.put("cl", "t.txt");
        txt.put("text", text);
        cr.insert(parts, txt);
        ContentValues img = new ContentValues();
        img.put("ct", "image/png");
        img.put("cl", "pic.png");
        // The picture is written as a stream through the inserted part's URI, not as a column
        // value.
        OutputStream out = cr.openOutputStream(cr.insert(parts, img));
        out.write(picture);
        out.close();
        return id;
    }

    public static byte[] png() {
        // A 4×3 bitmap filled with one colour and encoded as PNG gives a small valid picture whose
        // bytes the tests compare later.
        Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffcc3300);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * Counts the rows under the inbox URI, which tells whether a converted message was removed.
     */
    private static int inboxCount() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://mms/inbox"), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * newInstance sets no type name or extra info, so both private fields are set by reflection,
     * the extra info being the APN. The same info is registered as the active network and as the
     * network for its type.
     */
    private static void network(int type, String typeName, String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mExtraInfo", apn);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
    }

    /**
     * Polls for up to 20 seconds, running pending main-looper tasks every 20 ms so that posted
     * results land; the assertion fails if the adapter is still null.
     */
    private static MobileNewsActivity openShelf() throws Exception {
        MobileNewsActivity shelf = Robolectric.buildActivity(MobileNewsActivity.class).setup().get();
        ListView list = (ListView) shelf.findViewById(R.id.lv_data);
        long end = System.currentTimeMillis() + 20000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("shelf never listed", list.getAdapter() != null);
        return shelf;
    }

    /**
     * entries maps each byte to one ISO-8859-1 character, so encoding back to ISO-8859-1 restores
     * the exact bytes before UTF-8 decoding. For example, 江 becomes 3 bytes, then 3 characters,
     * then 3 bytes again, then 江.
     */
    private static String html(File epub) throws Exception {
        return new String(entries(epub, ".html").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * Concatenates every entry whose name ends with the suffix, in archive order, so all chapters
     * of a book are searched together.
     */
    private static String entries(File epub, String suffix) throws Exception {
        StringBuilder sb = new StringBuilder();
        ZipFile zip = new ZipFile(epub);
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            if (entry.getName().endsWith(suffix)) {
                InputStream in = zip.getInputStream(entry);
                sb.append(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
                in.close();
            }
        }
        zip.close();
        return sb.toString();
    }

    @Test
    public void newspaperMmsBecomesAListedBookWithItsTextAndPictureOthersStay() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", null);
        byte[] picture = png();
        // off a non-Telecom APN the provider hands the UTF-8 subject over as ISO-8859-1 text
        String subject = new String("晨报".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        putMms("10658123", subject, "今日要闻\n----------------\n江南今日放晴。\n", picture);
        // A second message from another sender, which must stay in the inbox and produce no book.
        putMms("13800138000", "私信", "你好", picture);

        MobileNewsActivity shelf = openShelf();

        File book = new File(folder, "晨报.epub");
        assertTrue(book.exists());
        String html = html(book);
        assertTrue(html, html.contains("江南今日放晴。") && html.contains("今日要闻"));
        // The concatenated .png entries must equal exactly one copy of the picture, so the book
        // holds only that picture, unchanged.
        assertTrue(entries(book, ".png").equals(new String(picture, StandardCharsets.ISO_8859_1)));
        // The inbox held two messages before the shelf opened.
        assertEquals(1, inboxCount()); // the newspaper left the inbox, the private MMS stayed

        ListView list = (ListView) shelf.findViewById(R.id.lv_data);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.source_name);
        assertEquals(String.format(shelf.getString(R.string.book_info_name), "晨报"), name.getText().toString());
        // Tapping the row must open BookInfoActivity with the book's path and the BookFormMMS flag
        // set.
        list.performItemClick(null, 0, 0);
        Intent info = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(book.getPath(), info.getStringExtra("CurrentBookPath"));
        assertTrue(info.getBooleanExtra("BookFormMMS", false));
    }

    @Test
    public void onTheTelecomApnTheSubjectIsReadAsGb2312() throws Exception {
        // A mobile connection whose APN is ctwap, the case in which the test expects the subject
        // to be read as GB2312.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "ctwap");
        putMms("10655", "早报", "第一版。\n", png());

        openShelf();

        assertTrue(new File(folder, "早报.epub").exists());
    }

    @Test
    public void newspapersOfOneSubjectBecomeBooksOfTheirOwnWithAllTheirText() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", null);
        putMms("10658123", "Daily", "江南今日放晴。", png());
        // The same sender and subject twice; the id of the second message is kept so its SMIL part
        // can be removed.
        long second = putMms("10658123", "Daily", "夜有小雨。", png());
        // stored without SMIL: its text is its first part
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse("content://mms/part"),
                "mid=" + second + " AND ct='application/smil'", null);

        openShelf();

        // Each message must become its own file rather than overwriting the other; list() order is
        // unspecified, so both books are read.
        String[] books = folder.list();
        assertEquals(2, books.length);
        String texts = html(new File(folder, books[0])) + html(new File(folder, books[1]));
        assertTrue(texts, texts.contains("江南今日放晴。") && texts.contains("夜有小雨。"));
    }

    @Test
    public void newspapersLeaveTheListOneByALongPressOrAllAtOnce() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", null);
        putMms("10658123", "Morning", "江南今日放晴。", png());
        putMms("10658123", "Evening", "夜有小雨。", png());
        MobileNewsActivity shelf = openShelf();

        final ListView list = (ListView) shelf.findViewById(R.id.lv_data);
        // The listener is called directly with no view and must return true.
        assertTrue("the long press is consumed", list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The last item of the dialog's list is the one the test treats as the local delete.
        shadowOf(dialog).clickOnItem(dialog.getListView().getAdapter().getCount() - 1); // the local delete
        ReflectionHelpers.<Thread>getField(shelf, "deleResourceThread").join(15000);
        // The background thread has ended, yet the list must still show two rows until the main
        // looper runs the update.
        assertEquals("the list changes on the main thread only", 2, list.getAdapter().getCount());
        ReadingFixtures.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, folder.list().length);

        shadowOf(shelf).clickMenuItem(R.id.resource_allclear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's click runs as a looper task, so tasks are run one at a time until
        // the thread field is set; the loop has no time limit.
        while (ReflectionHelpers.getField(shelf, "deleteAllResourcesThread") == null) {
            ShadowLooper.runMainLooperOneTask(); // the button's click
        }
        ReflectionHelpers.<Thread>getField(shelf, "deleteAllResourcesThread").join(15000);
        // As with the single delete, the rows change only after the main looper runs, and then the
        // folder must be empty.
        assertEquals("the list changes on the main thread only", 1, list.getAdapter().getCount());
        ReadingFixtures.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, folder.list().length);
    }
}
