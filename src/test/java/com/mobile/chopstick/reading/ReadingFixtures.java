/*
 * Shared helpers for the reading tests. They log users in by writing the app's SharedPreference
 * login fields, registering them on the PortalServer when asked. They also build minimal EPUB
 * books, seed IndividualResourcesTable as the shelf's scan would, and drive the Robolectric main
 * looper until background results arrive. Each mail that login hands out is recorded so
 * deleteShelves can later remove that user's shelf folder. Names carry a base-36 nanoTime so
 * repeated runs on the same /sdcard and server do not clash.
 */
package com.mobile.chopstick.reading;

import static org.junit.Assert.fail;

import android.content.Context;

import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.PortalServer;

/** Books, users and waiting for the app's worker threads, for the reading tests. */
public final class ReadingFixtures {

    /**
     * Mails logged in since the last deleteShelves; the list is static, so it spans tests in one
     * JVM until deleteShelves clears it.
     */
    private static final java.util.List<String> MAILS = new java.util.ArrayList<String>();

    private ReadingFixtures() {
    }

    /** Deletes the shelf folders of the users logged in since the last call. */
    public static void deleteShelves() {
        // Deletes each recorded folder recursively and then forgets the mails, so a second call
        // does nothing.
        for (String mail : MAILS) {
            delete(shelf(mail));
        }
        MAILS.clear();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A unique name part, so that runs sharing /sdcard and the portal server do not meet. */
    public static String unique() {
        return Long.toString(System.nanoTime(), 36);
    }

    /** Logs a fresh user in (registered on the portal stand-in when online); returns the mail. */
    public static String login(boolean online) throws Exception {
        String mail = "h9" + unique() + "@test.cn";
        MAILS.add(mail);
        Context context = context();
        if (online) {
            PortalServer.ensureStarted();
            // Registers with the same token "pw" that is stored below, so later server calls made
            // under this login match the account; any answer other than "0" fails the test.
            String answer = WebServiceUtil.register(context, mail, "读者" + unique(), "pw", "1", "13800000000");
            if (!"0".equals(answer)) {
                fail("register: " + answer);
            }
        }
        SharedPreference.setMail(context, mail);
        // The stored token is the raw "pw" used at registration, not a hash of it.
        SharedPreference.setUserToken(context, "pw");
        SharedPreference.setUserName(context, "读者");
        SharedPreference.setHasLogin(context, true);
        return mail;
    }

    /** Registers another user who follows the given one (a fan); returns the fan's mail. */
    public static String fanOf(String mail) throws Exception {
        PortalServer.ensureStarted();
        String fan = "h9fan" + unique() + "@test.cn";
        // The fan is not added to MAILS, so deleteShelves never touches a folder of it; either a
        // failed registration or a failed follow fails the test.
        String registered = WebServiceUtil.register(context(), fan, "粉丝" + unique(), "pw", "0", "13900000000");
        String followed = WebServiceUtil.addAttention(context(), fan, "pw", mail);
        if (!"0".equals(registered) || !"0".equals(followed)) {
            fail("fan: " + registered + " " + followed);
        }
        return fan;
    }

    /** The user's shelf folder (scan_private_ebook_path). */
    public static File shelf(String mail) {
        // Tests compare these files with what the app writes under scan_private_ebook_path, so
        // this hard-coded path and that resource must agree.
        return new File("/sdcard/chopstick/ebook/" + mail + "/");
    }

    /** Puts a book file on the user's shelf table as the shelf's scan does; returns its uuid. */
    public static String shelve(String mail, File book, String title) {
        String path = book.getAbsolutePath();
        // The uuid is the hash of the absolute path plus ".epub", the same id the tests compute
        // for files the scan finds. The file need not exist, and File.lastModified then gives 0,
        // which lets a test shelve a book that is gone.
        String uuid = CommonUtil.getHash(path) + ".epub";
        new IndividualResourcesTable().add(context(), uuid, "1", mail, title, "作者甲", CommonUtil.getHash(path),
                path, "0%", "0|0|0%", CommonUtil.getNow(), CommonUtil.getNow(), "0", "1", "" + book.lastModified());
        return uuid;
    }

    /**
     * Writes a minimal EPUB 2 archive with a mimetype entry, a container.xml pointing to
     * OPS/content.opf, a package giving the title and the creator 作者甲, and one XHTML chapter;
     * parent folders are created and an existing file is overwritten.
     */
    public static File makeEpub(File file, String title, int paragraphs) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        byte[] mimetype = "application/epub+zip".getBytes("UTF-8");
        // EPUB requires mimetype as the first entry, uncompressed; a STORED ZipEntry needs its
        // size and CRC set before putNextEntry, or ZipOutputStream throws.
        ZipEntry entry = new ZipEntry("mimetype");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(mimetype.length);
        CRC32 crc = new CRC32();
        crc.update(mimetype);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(mimetype);
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        put(zip, "OPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                + " version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>" + title + "</dc:title><dc:creator>作者甲</dc:creator></metadata><manifest>"
                + "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>");
        StringBuilder body = new StringBuilder();
        // Paragraphs read 第i段。 with i counted from 0, so makeEpub(..., 10) gives paragraphs 0
        // through 9.
        for (int i = 0; i < paragraphs; i++) {
            body.append("<p>第").append(i).append("段。</p>");
        }
        put(zip, "OPS/c1.html", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html"
                + " xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body>"
                + body + "</body></html>");
        // close() finishes the last entry and writes the zip's central directory; without it the
        // file is not a readable archive.
        zip.close();
        return file;
    }

    /**
     * Entries are DEFLATED by default, and each one is closed by the next putNextEntry or by
     * zip.close().
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of idle-then-check with a 20 ms sleep between them, so about 20
        // seconds plus the looper's own time pass before it fails with "timed out".
        for (int i = 0; i < 1000; i++) {
            // Idling first lets results that worker threads posted to the main looper run before
            // the condition is read.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // The sleep gives the worker threads time to progress while the main looper is not
            // being run.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static void delete(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion; children
        // are deleted first because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
