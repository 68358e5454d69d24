/*
 * Tests the follow lists, which are SimpleProfileActivity in its "fan" and "attention" modes, and
 * private mail: the PrivateMailsActivity inbox and the PrivateMailDetailsActivity conversation.
 * Data is created on the server through WebServiceUtil before logging in. The screens load into
 * the static holders SimpleProfileInfo and PrivateMailInfo, which the tests read alongside the
 * ListViews. longPressDelete drives the long-press menu that both the inbox and the conversation
 * use. Each delete runs on a named background thread that the test joins, and the list is checked
 * to change only after the main thread has run.
 */
package com.mobile.chopstick.portal;

import static com.mobile.chopstick.portal.PortalTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.PrivateMailItem;
import com.mobile.chopstick.portal.data.PrivateMailInfo;
import com.mobile.chopstick.portal.data.SimpleProfileInfo;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5 and 6: following and fans lists, the private-mail inbox and a conversation. */
@RunWith(RobolectricTestRunner.class)
public class FollowsAndMailTest {

    /** Long-presses the row and picks delete; returns whether the long press was consumed. */
    private static boolean longPressDelete(ListView list, int position) {
        // The row position is passed both as the position and as the id.
        boolean consumed = list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the dialog is delete.
        shadowOf(dialog).clickOnItem(0);
        return consumed;
    }

    @Test
    public void fansPageOnFollowBackPerRowAndOpenAProfile() throws Exception {
        String me = newUser("me");
        // Twelve fans give a first page of 10 with a footer; clicking the footer at position 10
        // loads the last 2 and removes it.
        for (int i = 0; i < 12; i++) {
            WebServiceUtil.addAttention(ctx(), newUser("fan"), token(), me);
        }
        loginAs(me);
        Activity host = host();
        SimpleProfileActivity.show(host, me, me, "fan");
        SimpleProfileActivity fans = follow(host, SimpleProfileActivity.class);
        ListView list = (ListView) fans.findViewById(R.id.lv_data);
        waitFor("the first page", () -> SimpleProfileInfo.size() == 10);
        assertEquals(1, list.getFooterViewsCount());

        list.performItemClick(null, 10, 10);
        waitFor("the last page", () -> SimpleProfileInfo.size() == 12);
        assertEquals(0, list.getFooterViewsCount());

        String fan = SimpleProfileInfo.getSimpleProfileInfo().get(0).getMail();
        // The row's follow button is found by its view id 0.
        Button action = (Button) rows(list).get(0).findViewById(0);
        // A fan who has not been followed back is offered the follow label.
        assertEquals(ctx().getString(R.string.userinfo_label_attention), action.getText().toString());
        action.performClick();
        waitFor("the follow", () -> SimpleProfileInfo.getSimpleProfileInfo().get(0).isAttention());
        assertEquals("1", WebServiceUtil.getOthersProfile(ctx(), me, token(), fan).getIsAttention());
        // Looked up again so the label is read after the change.
        action = (Button) rows(list).get(0).findViewById(0);
        assertEquals(ctx().getString(R.string.userinfo_label_cancel_attention), action.getText().toString());
        action.performClick();
        waitFor("the unfollow", () -> !SimpleProfileInfo.getSimpleProfileInfo().get(0).isAttention());
        assertEquals("0", WebServiceUtil.getOthersProfile(ctx(), me, token(), fan).getIsAttention());

        list.performItemClick(null, 0, 0);
        assertEquals(fan, follow(fans, ProfileActivity.class).getIntent().getStringExtra("friend_mail"));

        // another list opened from there and left again: the fans list still opens its own rows
        WebServiceUtil.addAttention(ctx(), me, token(), newUser("idol"));
        // The following list holds one entry, the idol, while the fans list had 12, so both
        // screens load into the same static holder.
        SimpleProfileActivity.show(host, me, me, "attention");
        ActivityController<SimpleProfileActivity> following =
                Robolectric.buildActivity(SimpleProfileActivity.class, started(host)).setup();
        waitFor("the following list", () -> SimpleProfileInfo.size() == 1);
        // Destroying the second list returns to the fans screen, whose row 0 must still open the
        // fan and not the idol.
        following.pause().stop().destroy();
        list.performItemClick(null, 0, 0);
        assertEquals(fan, follow(fans, ProfileActivity.class).getIntent().getStringExtra("friend_mail"));
    }

    @Test
    public void inboxOpensAConversationToReplyAndDeletes() throws Exception {
        String me = newUser("me");
        String first = newUser("first");
        String second = newUser("second");
        WebServiceUtil.writePrivateMail(ctx(), first, token(), me, "你好", "");
        WebServiceUtil.writePrivateMail(ctx(), second, token(), me, "在吗", "");
        loginAs(me);
        Activity host = host();
        PrivateMailsActivity.show(host);
        // Built through a controller so the inbox can be paused and resumed.
        ActivityController<PrivateMailsActivity> inboxScreen = Robolectric.buildActivity(PrivateMailsActivity.class,
                started(host)).setup();
        PrivateMailsActivity inbox = inboxScreen.get();
        ListView threads = (ListView) inbox.findViewById(R.id.lv_data);
        waitFor("the inbox", () -> PrivateMailInfo.size() == 2);
        // The portrait task must finish before the list is reloaded.
        waitFor("the portraits", () -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(inbox, "portraitTask")
                .getStatus() == AsyncTask.Status.FINISHED);
        rows(threads);
        // After resume the list is emptied and loaded again into PrivateMailInfo.
        inboxScreen.pause().resume();
        assertEquals("the emptied list shows no rows", 0, rows(threads).size());
        waitFor("the inbox again", () -> PrivateMailInfo.size() == 2);
        // The server's order is not fixed, so the first sender's thread index is found; 1 - index
        // is the other thread.
        int index = PrivateMailInfo.getPrivateMailInfo().get(0).getFromMail().equals(first) ? 0 : 1;

        threads.performItemClick(null, index, index);
        PrivateMailDetailsActivity chat = follow(inbox, PrivateMailDetailsActivity.class);
        ListView messages = (ListView) chat.findViewById(R.id.lv_data);
        // The conversation starts with the single mail the first sender wrote.
        waitFor("the conversation", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);
        ((EditText) chat.findViewById(R.id.input_et)).setText("好久不见");
        chat.findViewById(R.id.input_send).performClick();
        // The sent reply is added, giving two messages.
        waitFor("the reply", () -> messages.getAdapter().getCount() == 2);
        List<PrivateMailItem> firstInbox = WebServiceUtil.getPrivateMails(ctx(), first, token(), "1");
        assertEquals("好久不见", firstInbox.get(0).getMailBody());
        // The first sender's inbox now shows my reply as its latest body, with a dialog count of
        // "2".
        assertEquals("2", firstInbox.get(0).getDialogNum());

        longPressDelete(messages, 0);
        // join waits up to 15 000 ms for the conversation's delete thread.
        ReflectionHelpers.<Thread>getField(chat, "delePrivateMailThread").join(15000);
        assertEquals("the list changes on the main thread only", 2, messages.getAdapter().getCount());
        waitFor("the message deleted", () -> messages.getAdapter().getCount() == 1);
        assertEquals(ctx().getString(R.string.privatemail_dele_success), ShadowToast.getTextOfLatestToast());

        // The other thread's id is kept before the delete so the server can be checked for it
        // afterwards.
        String otherThread = PrivateMailInfo.getPrivateMailInfo().get(1 - index).getPrivateMailId();
        assertTrue("the long press is consumed, no item click follows", longPressDelete(threads, 1 - index));
        ReflectionHelpers.<Thread>getField(inbox, "delePrivateMailThread").join(15000);
        assertEquals("the list changes on the main thread only", 2, PrivateMailInfo.size());
        waitFor("the conversation deleted", () -> PrivateMailInfo.size() == 1);
        // A portrait for the second row, fetched before the delete, arrives late and is dropped.
        TaskParams late = new TaskParams();
        // count 1 names the second row, and after the delete only one row is left.
        late.put("count", 1);
        late.put("url", "late");
        late.put("bitmap", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        inbox.new DownPortraitTask().onProgressUpdate(late);
        // The server must no longer list the deleted thread.
        for (PrivateMailItem left : WebServiceUtil.getPrivateMails(ctx(), me, token(), "1")) {
            assertNotEquals(otherThread, left.getPrivateMailId());
        }
    }

    @Test
    public void theInboxMoreRowOffersNoDelete() throws Exception {
        String me = newUser("me");
        // Eleven senders give 10 threads plus the footer row at position 10.
        for (int i = 0; i < 11; i++) {
            WebServiceUtil.writePrivateMail(ctx(), newUser("friend"), token(), me, "你好", "");
        }
        loginAs(me);
        Activity host = host();
        PrivateMailsActivity.show(host);
        ListView threads = (ListView) follow(host, PrivateMailsActivity.class).findViewById(R.id.lv_data);
        waitFor("the first page", () -> PrivateMailInfo.size() == 10 && threads.getFooterViewsCount() == 1);
        // A long press on the footer is not consumed and opens no dialog.
        assertFalse(threads.getOnItemLongClickListener().onItemLongClick(threads, null, 10, 10));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aReplyShowsAfterTheConversationFailedToLoad() throws Exception {
        String me = newUser("me");
        WebServiceUtil.writePrivateMail(ctx(), newUser("friend"), token(), me, "你好", "");
        loginAs(me);
        // PrivateMailInfo is filled by hand with one thread, so show(host, 0) opens it without the
        // inbox.
        PrivateMailInfo.clear();
        PrivateMailInfo.add(WebServiceUtil.getPrivateMails(ctx(), me, token(), "1").get(0));
        Activity host = host();
        PrivateMailDetailsActivity.show(host, 0);
        // A list holds the activity because the lambda cannot assign a local variable.
        List<PrivateMailDetailsActivity> chat = new ArrayList<PrivateMailDetailsActivity>();
        offline(() -> {
            // The conversation is created while offline, so its first load fails.
            chat.add(follow(host, PrivateMailDetailsActivity.class));
            waitFor("the failed load", () -> ctx().getString(R.string.service_net_error)
                    .equals(ShadowToast.getTextOfLatestToast()));
        });
        ListView messages = (ListView) chat.get(0).findViewById(R.id.lv_data);
        ((EditText) chat.get(0).findViewById(R.id.input_et)).setText("在吗");
        chat.get(0).findViewById(R.id.input_send).performClick();
        // After the failed load, sending still shows the reply as the only message.
        waitFor("the reply", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);
    }
}
