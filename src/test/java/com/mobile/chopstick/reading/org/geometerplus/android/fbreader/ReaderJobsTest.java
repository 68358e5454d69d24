/*
 * These tests cover reader jobs that run through the app's own screens rather than the reader
 * core. They cover brightness, the back-key position list, search, notes on selected text,
 * paragraph markers, sharing to fans, contacts or other apps, login checks, and sharing a book
 * file sent from another app. Most tests log a user in, write a book into that user's shelf and
 * register it, open it with open, and then press a selection-panel button through selectAndPress.
 * Uploads and list loads happen off the main thread, so results on the server side are polled with
 * waitFor, and the looper is idled before rows are re-read. The shared helpers open and focused
 * are also used by ReaderActionsTest, and clean removes the shelves after every test so books and
 * notes do not carry over.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import static com.mobile.chopstick.databackup.BackupFixture.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.EndorseItem;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.adapter.SearchChopstickItem;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import com.mobile.chopstick.reading.ReadingFixtures;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceStandIns;

/** The reader's jobs that the app's own screens carry: settings, navigation, selection, markers. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    @After
    public void clean() {
        ReadingFixtures.deleteShelves();
    }

    static FBReader open(File book) {
        // The book is handed over as an ACTION_VIEW intent whose BookPath extra holds the absolute
        // file path. setup then takes the activity through create, start and resume before the
        // focus is set.
        Intent intent = new Intent(ReadingFixtures.context(), FBReader.class)
                .setAction(Intent.ACTION_VIEW).putExtra("BookPath", book.getAbsolutePath());
        return focused(Robolectric.buildActivity(FBReader.class, intent).setup().get());
    }

    /** Robolectric's activity reports no focused view on its own; the reader's widget holds it. */
    static FBReader focused(FBReader reader) {
        // Reader actions look for the focused view, for example to open their panels.
        // ReaderActionsTest clears this focus on purpose to check that the font panel still opens
        // without it.
        Shadows.shadowOf(reader).setCurrentFocus((View) reader.getReader().BookTextView.getWidget());
        return reader;
    }

    @Test
    public void brightnessStepsBackOffersTheCancelListAndSearchShowsItsPanel() throws Exception {
        FBReader reader = open(ReadingFixtures.makeEpub(
                new File(ReadingFixtures.context().getFilesDir(), "r.epub"), "读本", 20));

        reader.getReader().runAction("changeBright");
        ChangeBrightAction bright = (ChangeBrightAction) reader.getReader().getAction("changeBright");
        // The seek bar's progress is taken as the starting brightness so that the step can be
        // checked without knowing the default.
        int before = ((SeekBar) bright.vPopupWindow.findViewById(R.id.progress)).getProgress();
        bright.vPopupWindow.findViewById(R.id.right_button).performClick();
        ShadowLooper.idleMainLooper();
        // One press of the right button raises brightness by 4. The window attribute is that value
        // divided by 100: from 50 it becomes 54 and 0.54.
        assertEquals(before + 4, reader.getScreenBrightness());
        assertEquals((before + 4) / 100f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        reader.getReader().jumpTo(12, 0);
        // After one jump, back does not close the reader. It starts CancelActivity with a list of
        // two entries.
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent cancel = Shadows.shadowOf(reader).getNextStartedActivity();
        assertEquals(CancelActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals(2, cancel.getIntExtra("listSize", 0));
        // The result is fed back by hand with index 0. The first entry must be the opening
        // position, so the view returns to paragraph 0.
        Shadows.shadowOf(reader).receiveResult(cancel, android.app.Activity.RESULT_OK,
                new Intent().putExtra(CancelActivity.INDEX_KEY, 0));
        assertEquals(0, reader.getReader().getTextView().getStartCursor().getParagraphIndex());

        reader.getReader().runAction("search");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(ask).getView()).setText("第7段");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(reader.getReader().getTextView().isFound(7));
        assertEquals(7, reader.getReader().getTextView().getStartCursor().getParagraphIndex());
        // While found text is marked, back is used up by the reader and does not finish the
        // activity. clearFindResults then removes the mark from paragraph 7.
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(reader.isFinishing());
        reader.getReader().runAction("clearFindResults");
        assertFalse(reader.getReader().getTextView().isFound(7));
    }

    /** Taps a paragraph (the stand-in's selection) and a button of the selection panel. */
    static void selectAndPress(FBReader reader, int paragraph, String actionId) {
        ZLAndroidWidget widget = (ZLAndroidWidget) reader.getReader().BookTextView.getWidget();
        // The widget's children are only the rows on screen, so the child index is the paragraph
        // minus the first visible position. Paragraph 3 with row 0 on top is child 3; with row 2
        // on top it would be child 1.
        widget.performItemClick(widget.getChildAt(paragraph - widget.getFirstVisiblePosition()), paragraph, paragraph);
        // Panel buttons are found by a tag equal to their action id, searched from the content
        // root so that the panel need not be a child of the widget.
        reader.findViewById(android.R.id.content).findViewWithTag(actionId).performClick();
    }

    @Test
    public void savedNoteIsStoredUploadedAndMarkedOnThePage() throws Exception {
        final String mail = ReadingFixtures.login(true);
        // The book is written into the logged-in user's shelf, and the id returned by shelve is
        // the resource id under which notes are stored and uploaded.
        File book = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), "note.epub"), "笔记之书", 10);
        final String uuid = ReadingFixtures.shelve(mail, book, "笔记之书");
        FBReader reader = open(book);

        selectAndPress(reader, 3, "selectionCopyToClipboard");
        // Pressing the copy-to-clipboard button here opens the note-writing screen. That screen
        // shows the selected paragraph text, and its operation button saves the note.
        WriteEndorseActivity write = next(reader, WriteEndorseActivity.class);
        assertEquals("第3段。", ((TextView) write.findViewById(R.id.tvSelection)).getText().toString());
        ((EditText) write.findViewById(R.id.etInput)).setText("好句");
        write.findViewById(R.id.ivOperation).performClick();

        List<EndorseItem> mine = new EndorsesTable().getResourceEndorses(ReadingFixtures.context(), mail, uuid);
        assertEquals(1, mine.size());
        assertEquals("好句", mine.get(0).getEndorse());
        // The paragraph is stored as a string, so paragraph 3 comes back as "3".
        assertEquals("3", mine.get(0).getParagraph());
        // The upload runs in the background, so the server's metadata for the resource is polled
        // until it lists exactly one note.
        ReadingFixtures.waitFor(() -> WebServiceUtil.getReaderMetaData(ReadingFixtures.context(), mail, "pw", uuid)
                .getEndorseItemList().size() == 1);
        ShadowLooper.idleMainLooper();
        ZLAndroidWidget widget = (ZLAndroidWidget) reader.getReader().BookTextView.getWidget();
        // getView with no convertView builds a fresh row for paragraph 3, so the marker is checked
        // on newly bound text and not on a stale on-screen child.
        Spanned row = (Spanned) ((TextView) widget.getAdapter().getView(3, null, widget)).getText();
        assertEquals(1, row.getSpans(0, row.length(), ClickableSpan.class).length);
    }

    @Test
    public void markerOpensTheEndorsementWhichCommentsByTheEndorsersNameOrDeletesEverywhere() throws Exception {
        final String mail = ReadingFixtures.login(true);
        File book = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), "mark.epub"), "批注之书", 10);
        final String uuid = ReadingFixtures.shelve(mail, book, "批注之书");
        // The note is put both on the server and in the local table under the same id, "e-" plus
        // the resource id, so the marker, the detail screen and delete all refer to one note.
        WebServiceUtil.uploadEndorse(ReadingFixtures.context(), mail, "pw", "e-" + uuid, uuid,
                "批注之书", "第5段。", "妙", "5", "0", "0", "1", "");
        new EndorsesTable().add(ReadingFixtures.context(), "e-" + uuid, mail, mail, "读者甲", "", uuid, "批注之书",
                "第5段。", "妙", "2024-01-01 10:00:00", "0", 5, 0, "1");
        FBReader reader = open(book);

        ZLAndroidWidget widget = (ZLAndroidWidget) reader.getReader().BookTextView.getWidget();
        TextView row = (TextView) widget.getAdapter().getView(5, null, widget);
        Spanned text = (Spanned) row.getText();
        // Clicking the row's first clickable span stores the note's id in the widget's static
        // endorseId before the detail screen opens.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(row);
        assertEquals("e-" + uuid, ZLAndroidWidget.endorseId);
        ShowEndorseActivity show = next(reader, ShowEndorseActivity.class);
        assertEquals("妙", ((TextView) show.findViewById(R.id.tvEndorse)).getText().toString());

        show.findViewById(R.id.btnComment).performClick();
        Intent comments = Shadows.shadowOf(show).getNextStartedActivity();
        // The comment screen receives the endorser's display name, as stored in the local row, not
        // the account mail.
        assertEquals("读者甲", comments.getStringExtra("endorseUserName"));

        show.findViewById(R.id.btnDele).performClick();
        assertTrue(show.isFinishing());
        assertTrue(new EndorsesTable().getResourceEndorses(ReadingFixtures.context(), mail, uuid).isEmpty());
        ReadingFixtures.waitFor(() -> WebServiceUtil.getReaderMetaData(ReadingFixtures.context(), mail, "pw", uuid)
                .getEndorseItemList() == null);
        ShadowLooper.idleMainLooper();
        // With no notes left, the rebuilt row carries plain text with no spans.
        assertFalse(((TextView) widget.getAdapter().getView(5, null, widget)).getText() instanceof Spanned);
    }

    private static void chooseItem(int which) {
        // In these tests the latest dialog is the share-target list offered after the note is
        // saved. Item 0 shares publicly, 1 to fans, 2 to contacts and 3 to other apps.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    /** Ticks the first row of a fans/contacts list and confirms; returns the screen. */
    private static <T extends android.app.Activity> T tickFirstAndConfirm(final T select) throws Exception {
        final ListView list = (ListView) select.findViewById(R.id.lv_data);
        // The fans or contacts list is filled in the background, so the adapter is polled until it
        // has at least one row.
        ReadingFixtures.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // the rows' checkboxes take their row's position as id
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(0)).setChecked(true);
        select.findViewById(R.id.confirm).performClick();
        return select;
    }

    private static WriteEndorseActivity shareFromReader(String mail, String name, int paragraph) throws Exception {
        // Each call writes a ten-paragraph book named after the title into the user's shelf and
        // shelves it. The selected paragraph's text is what the share carries.
        File book = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), name + ".epub"), name, 10);
        ReadingFixtures.shelve(mail, book, name);
        FBReader reader = open(book);
        selectAndPress(reader, paragraph, "selectionShare");
        WriteEndorseActivity write = next(reader, WriteEndorseActivity.class);
        ((EditText) write.findViewById(R.id.etInput)).setText("推荐");
        // Saving a note for sharing does not finish the screen but shows the target dialog. The
        // screen is returned so the caller can pick a target with chooseItem.
        write.findViewById(R.id.ivOperation).performClick();
        return write;
    }

    @Test
    public void sharingToChosenFansUploadsTheNoteForThemAndKeepsIt() throws Exception {
        final String mail = ReadingFixtures.login(true);
        final String fan = ReadingFixtures.fanOf(mail);
        WriteEndorseActivity write = shareFromReader(mail, "分享之书", 2);
        chooseItem(1);
        SelectShareActivity fans = tickFirstAndConfirm(next(write, SelectShareActivity.class));
        // The selection screen returns result code 1, and its infoList holds the chosen fan's id
        // first.
        assertEquals(1, Shadows.shadowOf(fans).getResultCode());
        assertEquals(fan, Shadows.shadowOf(fans).getResultIntent().getStringArrayListExtra("infoList").get(0));

        // Robolectric does not deliver one built activity's result to another, so the selection
        // result is passed to the note screen by hand.
        Shadows.shadowOf(write).receiveResult(new Intent(write, SelectShareActivity.class), 1,
                Shadows.shadowOf(fans).getResultIntent());
        assertTrue(write.isFinishing());
        // The note is counted under the resource name: the hash of the book's absolute path with
        // ".epub" appended.
        assertEquals(1, new EndorsesTable().size(ReadingFixtures.context(), mail,
                CommonUtil.getHash(new File(ReadingFixtures.shelf(mail), "分享之书.epub").getAbsolutePath()) + ".epub"));
        ReadingFixtures.waitFor(() -> {
            // The fan's view of shared notes is read from the server as page "1", polled until
            // exactly one note with the shared text shows up.
            List<EndorseItem> aimed = WebServiceUtil.getEbookEndorse(ReadingFixtures.context(), fan, "pw", "1");
            return aimed != null && aimed.size() == 1 && "推荐".equals(aimed.get(0).getEndorse());
        });
    }

    @Test
    public void sharingToContactsTextsThemAndToOtherAppsOpensTheChooser() throws Exception {
        final String mail = ReadingFixtures.login(true);
        // Registering the providers gives the contact inserts below an empty store each time.
        DeviceStandIns.register();
        Uri person = ReadingFixtures.context().getContentResolver().insert(Contacts.People.CONTENT_URI, values(
                Contacts.People.NAME, "张三"));
        // The phone row is inserted under the person's URI plus "phones", which attaches the
        // number to that contact.
        ReadingFixtures.context().getContentResolver().insert(Uri.withAppendedPath(person, "phones"), values(
                Contacts.Phones.NUMBER, "13911112222", Contacts.Phones.TYPE, "2"));
        WriteEndorseActivity write = shareFromReader(mail, "短信之书", 4);
        chooseItem(2);
        SelectShareActivity contacts = tickFirstAndConfirm(next(write, SelectShareActivity.class));
        Shadows.shadowOf(write).receiveResult(new Intent(write, SelectShareActivity.class), 1,
                Shadows.shadowOf(contacts).getResultIntent());
        // Confirming a contact sends a text to the contact's stored number, and the message body
        // includes the note.
        ShadowSmsManager.TextSmsParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13911112222", sms.getDestinationAddress());
        assertTrue(sms.getText().contains("推荐"));

        chooseItem(3);
        // Item 3 hands the share to other apps through a chooser that wraps a send intent. The
        // subject is the book title and the text includes the selected paragraph.
        Intent chooser = Shadows.shadowOf(write).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("短信之书", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("第4段。"));
    }

    private static android.content.ContentValues values(String... pairs) {
        android.content.ContentValues values = new android.content.ContentValues();
        // Arguments are read as key, value pairs, so the count must be even; an odd count would
        // index past the end on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void aPublicShareIsFoundByAnotherReaderAskingWhatOthersWroteOnTheText() throws Exception {
        shareFromReader(ReadingFixtures.login(true), "公开之书", 6);
        // Item 0 makes the note public, so it can be found by a different account that reads the
        // same text.
        chooseItem(0);

        // Logging in again switches the current user. The second account gets its own copy of the
        // book with the same title, which it does not shelve.
        final String reader2 = ReadingFixtures.login(true);
        File book = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(reader2), "公开之书.epub"), "公开之书", 10);
        FBReader reader = open(book);
        // The translate button here opens the list of what others wrote on the selected paragraph.
        selectAndPress(reader, 6, "selectionTranslate");
        final TransparentEndorsesActivity others = next(reader, TransparentEndorsesActivity.class);
        final ListView list = (ListView) others.findViewById(R.id.lv_data);
        ReadingFixtures.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        boolean found = false;
        // The server list may hold other public notes, so every row is scanned. Once the |= sets
        // found to true, it stays true.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EndorseItem item = (EndorseItem) list.getAdapter().getItem(i);
            found |= item != null && "第6段。".equals(item.getTxt()) && "推荐".equals(item.getEndorse());
        }
        assertTrue(found);
    }

    @Test
    public void loggedOutEachSelectionActionAsksForLogin() throws Exception {
        ReadingFixtures.login(false);
        // Setting the login flag to false after login(false) makes sure the stored preference also
        // reads as logged out.
        com.mobile.chopstick.portal.database.SharedPreference.setHasLogin(ReadingFixtures.context(), false);
        FBReader reader = open(ReadingFixtures.makeEpub(
                new File(ReadingFixtures.context().getFilesDir(), "out.epub"), "读本", 5));
        String[] actions = {"selectionCopyToClipboard", "selectionShare", "selectionTranslate"};
        // The toast ids line up by index with the actions above: each selection action has its own
        // not-logged-in message.
        int[] toasts = {R.string.save_no_login, R.string.share_no_login, R.string.keysearch_no_login};
        for (int i = 0; i < actions.length; i++) {
            selectAndPress(reader, 1, actions[i]);
            assertEquals(com.mobile.chopstick.portal.LoginActivity.class.getName(),
                    Shadows.shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
            assertEquals(reader.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // Each attempt must leave no selection behind, so the next selectAndPress starts from
            // a clean state.
            assertTrue(reader.getReader().getTextView().isSelectionEmpty());
        }
    }

    @Test
    public void aBookFileSharedFromAnotherAppGoesToTheChosenFans() throws Exception {
        final String mail = ReadingFixtures.login(true);
        final String fan = ReadingFixtures.fanOf(mail);
        // A unique title keeps the fan's server search from matching books left by earlier runs.
        final String name = "共享" + ReadingFixtures.unique();
        File book = ReadingFixtures.makeEpub(new File(ReadingFixtures.shelf(mail), name + ".epub"), name, 3);
        ReadingFixtures.shelve(mail, book, name);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/epub+zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(book));
        // The book arrives as an epub ACTION_SEND whose stream is a file URI, as another app would
        // send it. The screen shows the file's path.
        ShareFileActivity share = Robolectric.buildActivity(ShareFileActivity.class, send).setup().get();
        assertTrue(((TextView) share.findViewById(R.id.filedir)).getText().toString().contains(book.getAbsolutePath()));
        tickFirstAndConfirm(share);
        assertEquals(share.getString(R.string.chop_share_success), ShadowToast.getTextOfLatestToast());
        // a file whose name has no dot is on no shelf
        File plain = new File(ReadingFixtures.shelf(mail), name);
        assertTrue(plain.createNewFile());
        // The same intent is reused with only the stream swapped, so only the file name differs
        // between the two shares.
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(plain));
        tickFirstAndConfirm(Robolectric.buildActivity(ShareFileActivity.class, send).setup().get());
        assertEquals(share.getString(R.string.chop_share_no_shelf), ShadowToast.getTextOfLatestToast());
        ReadingFixtures.waitFor(() -> {
            // The fan must find exactly one hit for the title. The shelved book was shared, and
            // the undotted file added nothing.
            List<SearchChopstickItem> hits = WebServiceUtil.resourceSearch(ReadingFixtures.context(), fan, "pw", name, "1");
            return hits != null && hits.size() == 1;
        });
    }
}
