/*
 * These tests open a small generated EPUB in the reading screen and drive three reader actions the
 * way a user would: stepping the font size, choosing a wallpaper and adding a bookmark. Each test
 * gets its reader from ReaderJobsTest.open, which also gives the text widget the focus. Each test
 * then checks the stored option or database row, the toast, and what the widget draws or where it
 * scrolls. The wallpaper test opens the same book a second time to check that the choice survives
 * a new reader.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.reading.ReadingFixtures;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Bookmark;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.BooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The reader's actions that change state, run through the reading screen on a small EPUB. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActionsTest {

    private static File makeEpub() throws Exception {
        // Every call writes to the same path in the app's files directory, so each test starts
        // from a freshly written book with 40 paragraphs.
        return ReadingFixtures.makeEpub(new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.epub"),
                "测试之书", 40);
    }

    private static ZLAndroidWidget widget(FBReader reader) {
        // The widget is reached through the book text view rather than the layout, so the tests
        // see the widget the reader actually draws into.
        return (ZLAndroidWidget) reader.getReader().BookTextView.getWidget();
    }

    @Test
    public void fontStepsUpAndDownToItsLimitsAndDisablesTheButtonThere() throws Exception {
        FBReader reader = ReaderJobsTest.open(makeEpub());
        ChangeFontAction action = (ChangeFontAction) reader.getReader().getAction("changeFont");
        // no view holds the focus: the panel still opens, over the window
        Shadows.shadowOf(reader).setCurrentFocus(null);
        reader.getReader().runAction("changeFont");
        // The button with the zoomin id is the one labelled "A-", as the next assertions pin down,
        // so the local names follow the labels and not the ids.
        Button smaller = (Button) action.vPopupWindow.findViewById(R.id.zoominButton);
        Button larger = (Button) action.vPopupWindow.findViewById(R.id.zoomoutButton);
        // The font size lives in a shared style collection, so a change made through the panel is
        // read back here without going through the reader.
        ZLIntegerRangeOption size = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
        assertEquals("A-", smaller.getText().toString());
        assertEquals("A+", larger.getText().toString());

        int before = size.getValue();
        larger.performClick();
        assertEquals(before + 1, size.getValue());
        // The loop is capped at 100 clicks so that a button which never disables cannot hang the
        // test. It normally stops as soon as the larger button reports disabled at MaxValue.
        for (int i = 0; i < 100 && larger.isEnabled(); i++) {
            larger.performClick();
        }
        assertEquals(size.MaxValue, size.getValue());
        assertFalse(larger.isEnabled());
        // Rows are rebuilt through posted work, so the main looper must run before the first row's
        // text size reflects the new option.
        ShadowLooper.idleMainLooper();
        TextView row = (TextView) widget(reader).getChildAt(0);
        float scaled = reader.getResources().getDisplayMetrics().scaledDensity;
        // The option is in scaled pixels, so the expected size is MaxValue times scaledDensity,
        // within half a pixel. For example, a maximum of 30 at a scaledDensity of 1.5 gives 45px.
        assertEquals(size.MaxValue * scaled, row.getTextSize(), 0.5f);

        for (int i = 0; i < 100 && smaller.isEnabled(); i++) {
            smaller.performClick();
        }
        assertEquals(size.MinValue, size.getValue());
        assertFalse(smaller.isEnabled());
        // Reaching the minimum disables only the smaller button; the larger one comes back on as
        // soon as the size leaves the maximum.
        assertTrue(larger.isEnabled());
    }

    @Test
    public void chosenWallpaperIsKeptAndDrawnBehindTheText() throws Exception {
        File book = makeEpub();
        FBReader reader = ReaderJobsTest.open(book);
        ChangeBgStyleAction action = (ChangeBgStyleAction) reader.getReader().getAction("changeBgStyle");
        reader.getReader().runAction("changeBgStyle");
        GridView grid = (GridView) action.vPopupWindow;
        // The wallpaper grid offers five entries, and the click below picks position 2, the third
        // entry, which must map to the wood image.
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        // The looper runs the posted toast and redraw before the option, the toast and the
        // widget's background are read.
        ShadowLooper.idleMainLooper();

        assertEquals("wallpapers/wood.jpg", reader.getReader().getColorProfile().WallpaperOption.getValue());
        assertEquals("木质1背景", ShadowToast.getTextOfLatestToast());
        assertEquals("wallpapers/wood.jpg", widget(reader).getWallpaper());
        assertTrue(widget(reader).getBackground() instanceof BitmapDrawable);

        // A second reader is opened on the same file to check that the wallpaper comes from the
        // stored option, not from the first activity's state.
        FBReader again = ReaderJobsTest.open(book);
        assertEquals("wallpapers/wood.jpg", widget(again).getWallpaper());
    }

    @Test
    public void addMarkStoresABookmarkAtTheTopParagraphThatTheBookmarksScreenOpens() throws Exception {
        FBReader reader = ReaderJobsTest.open(makeEpub());
        // Paragraph 7, element 0, character 0 is the page top, so addMark must record paragraph 7
        // as the bookmark's position.
        reader.getReader().getTextView().gotoPosition(7, 0, 0);
        reader.getReader().runAction("addMark");

        long bookId = reader.getBook().getId();
        List<Bookmark> marks = BooksDatabase.Instance().loadBookmarks(bookId);
        assertEquals(1, marks.size());
        assertEquals(7, marks.get(0).getParagraphIndex());
        assertTrue(marks.get(0).getText().startsWith("第7段"));
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());

        // The view moves away to paragraph 30 so that opening the bookmark has a visible effect:
        // the start cursor must come back to 7.
        reader.getReader().getTextView().gotoPosition(30, 0, 0);
        BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        // Row 0 is the only bookmark stored above. Clicking it must reposition the reader's text
        // view, which is checked through the first reader.
        list.getListView().performItemClick(null, 0, 0);
        assertEquals(7, reader.getReader().getTextView().getStartCursor().getParagraphIndex());
    }
}
