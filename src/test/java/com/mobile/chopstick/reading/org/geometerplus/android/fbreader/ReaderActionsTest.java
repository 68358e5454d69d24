package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Bookmark;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.BooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The reader's actions that change state, run through the reading screen on a small EPUB. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActionsTest {

    private static File makeEpub() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        byte[] mimetype = "application/epub+zip".getBytes("UTF-8");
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
                + "<dc:title>测试之书</dc:title><dc:creator>作者甲</dc:creator></metadata><manifest>"
                + "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            body.append("<p>第").append(i).append("段的文字，足够长的一段话用来做书签。</p>");
        }
        put(zip, "OPS/c1.html", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html"
                + " xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body>"
                + body + "</body></html>");
        zip.close();
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
    }

    private static ActivityController<FBReader> open(File book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBReader.class)
                .setAction(Intent.ACTION_VIEW).putExtra("BookPath", book.getAbsolutePath());
        ActivityController<FBReader> controller = Robolectric.buildActivity(FBReader.class, intent).setup();
        // Robolectric's activity reports no focused view on its own; the reader's widget holds focus
        Shadows.shadowOf(controller.get()).setCurrentFocus(widget(controller.get()));
        return controller;
    }

    private static ZLAndroidWidget widget(FBReader reader) {
        return (ZLAndroidWidget) reader.getReader().BookTextView.getWidget();
    }

    @Test
    public void fontStepsUpAndDownToItsLimitsAndDisablesTheButtonThere() throws Exception {
        FBReader reader = open(makeEpub()).get();
        ChangeFontAction action = (ChangeFontAction) reader.getReader().getAction("changeFont");
        reader.getReader().runAction("changeFont");
        Button smaller = (Button) action.vPopupWindow.findViewById(R.id.zoominButton);
        Button larger = (Button) action.vPopupWindow.findViewById(R.id.zoomoutButton);
        ZLIntegerRangeOption size = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;

        int before = size.getValue();
        larger.performClick();
        assertEquals(before + 1, size.getValue());
        for (int i = 0; i < 100 && larger.isEnabled(); i++) {
            larger.performClick();
        }
        assertEquals(size.MaxValue, size.getValue());
        assertFalse(larger.isEnabled());
        ShadowLooper.idleMainLooper();
        TextView row = (TextView) widget(reader).getChildAt(0);
        float scaled = reader.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(size.MaxValue * scaled, row.getTextSize(), 0.5f);

        for (int i = 0; i < 100 && smaller.isEnabled(); i++) {
            smaller.performClick();
        }
        assertEquals(size.MinValue, size.getValue());
        assertFalse(smaller.isEnabled());
        assertTrue(larger.isEnabled());
    }

    @Test
    public void chosenWallpaperIsKeptAndDrawnBehindTheText() throws Exception {
        File book = makeEpub();
        FBReader reader = open(book).get();
        ChangeBgStyleAction action = (ChangeBgStyleAction) reader.getReader().getAction("changeBgStyle");
        reader.getReader().runAction("changeBgStyle");
        GridView grid = (GridView) action.vPopupWindow;
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();

        assertEquals("wallpapers/wood.jpg", reader.getReader().getColorProfile().WallpaperOption.getValue());
        assertEquals("木质1背景", ShadowToast.getTextOfLatestToast());
        assertEquals("wallpapers/wood.jpg", widget(reader).getWallpaper());
        assertTrue(widget(reader).getBackground() instanceof BitmapDrawable);

        FBReader again = open(book).get();
        assertEquals("wallpapers/wood.jpg", widget(again).getWallpaper());
    }

    @Test
    public void addMarkStoresABookmarkAtTheTopParagraphThatTheBookmarksScreenOpens() throws Exception {
        FBReader reader = open(makeEpub()).get();
        reader.getReader().getTextView().gotoPosition(7, 0, 0);
        reader.getReader().runAction("addMark");

        long bookId = reader.getBook().getId();
        List<Bookmark> marks = BooksDatabase.Instance().loadBookmarks(bookId);
        assertEquals(1, marks.size());
        assertEquals(7, marks.get(0).getParagraphIndex());
        assertTrue(marks.get(0).getText().startsWith("第7段"));
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());

        reader.getReader().getTextView().gotoPosition(30, 0, 0);
        BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        list.getListView().performItemClick(null, 0, 0);
        assertEquals(7, reader.getReader().getTextView().getStartCursor().getParagraphIndex());
    }

    @Test
    public void leavingTheBookRecordsItsPlaceOnTheShelfAndReopensThere() throws Exception {
        File book = makeEpub();
        String path = book.getAbsolutePath();
        String uuid = CommonUtil.getHash(path) + ".epub";
        android.content.Context context = RuntimeEnvironment.getApplication();
        String mail = SharedPreference.getMail(context);
        IndividualResourcesTable table = new IndividualResourcesTable();
        table.add(context, uuid, "1", mail, "测试之书", "作者甲", "", path, "0%", "0|0|0%",
                "2026-01-01 00:00:00", "2026-01-01 00:00:00", "0", "1", "0");

        ActivityController<FBReader> first = open(book);
        first.get().getReader().getTextView().gotoPosition(19, 0, 0);
        first.pause().stop().destroy();

        assertEquals("19|0|50%", table.getResourceInfo(context, uuid, mail).get("uploadProgress"));
        assertEquals(uuid, SharedPreference.getLastestEbook(context));
        FBReader again = open(book).get();
        assertEquals(19, again.getReader().getTextView().getStartCursor().getParagraphIndex());
        assertEquals("测试之书", again.getReader().Model.Book.getTitle());
    }
}
