/*
 * Tests comments on an endorsement: the list screen CommentsActivity and the compose screen
 * WriteInfoActivity it hands off to. The main test creates an endorsement on the server and a
 * matching local row, opens the still-empty comment list, and writes a comment. It then replies to
 * that comment and checks the server copy, the local comment count and the change flags. Compose
 * finishes itself after a successful send and opens a new comment list. The two shorter tests
 * check that empty text is refused and that an unknown endorsement shows the network error.
 */
package com.mobile.chopstick.portal;

import static com.mobile.chopstick.portal.PortalTesting.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.CommentItem;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.ShowEndorseActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: CommentsActivity and the compose screen WriteInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Test
    public void writeAndReplyToACommentThroughTheComposeScreen() throws Exception {
        String author = newUser("author");
        String me = newUser("me");
        // HomeTabTest.endorse creates the endorsement on the server under the author and returns
        // its id.
        String endorseId = HomeTabTest.endorse(author, "三国演义", "说得好");
        loginAs(me);
        String myName = SharedPreference.getUserName(ctx());
        // Adds a local row for the same endorsement id, so the local comment count can be checked
        // after sending.
        new EndorsesTable().add(ctx(), endorseId, me, author, "author", "", "res", "三国演义", "txt", "说得好",
                "0", "0", 1, 2, "1");

        Activity host = host();
        CommentsActivity.show(host, endorseId, "author");
        CommentsActivity list = follow(host, CommentsActivity.class);
        // An empty list is reported only by a toast, so the wait watches the latest toast text.
        waitFor("the empty list", () -> ctx().getString(R.string.comment_empty).equals(ShadowToast.getTextOfLatestToast()));

        // On the list screen ibtnSearch opens compose and finishes the list.
        list.findViewById(R.id.ibtnSearch).performClick();
        assertTrue(list.isFinishing());
        WriteInfoActivity write = follow(list, WriteInfoActivity.class);
        ((EditText) write.findViewById(R.id.etInput)).setText("同意");
        write.findViewById(R.id.ibtnSearch).performClick();
        // Compose finishes only once the send has succeeded, so its finishing marks the send as
        // done.
        waitFor("the comment to be sent", write::isFinishing);
        assertEquals(ctx().getString(R.string.write_comment_send_success), ShadowToast.getTextOfLatestToast());
        // The local row's comment count must now read "1".
        assertEquals("1", new EndorsesTable().getEndorse(ctx(), endorseId).getCommentNum());
        // Sending sets the static isCommentsChange flag on each of the three screens.
        assertTrue(ChopstickIndexActivity.isCommentsChange && EndorsesActivity.isCommentsChange
                && ShowEndorseActivity.isCommentsChange);

        // Compose starts a fresh comment list as it finishes.
        CommentsActivity again = follow(write, CommentsActivity.class);
        ListView lv = (ListView) again.findViewById(R.id.lv_data);
        waitFor("the comment", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // The reply_to button on the first row opens compose as a reply to that comment.
        rows(lv).get(0).findViewById(R.id.reply_to).performClick();
        WriteInfoActivity reply = follow(again, WriteInfoActivity.class);
        ((EditText) reply.findViewById(R.id.etInput)).setText("谢谢");
        reply.findViewById(R.id.ibtnSearch).performClick();
        waitFor("the reply to be sent", reply::isFinishing);

        List<CommentItem> onServer = WebServiceUtil.getEndorseComments(ctx(), me, token(), endorseId);
        assertEquals(2, onServer.size());
        // The server's order is not pinned, so both contents are joined and searched for the reply
        // header formatted with my user name followed by the reply text; the joined text is the
        // failure message.
        assertTrue(onServer.get(0).getContent() + onServer.get(1).getContent(),
                (onServer.get(0).getContent() + onServer.get(1).getContent())
                        .contains(ctx().getString(R.string.comment_reply_head, myName) + "谢谢"));

        // A row click opens the commenter's profile, and the only commenter here is me.
        lv.performItemClick(null, 0, 0);
        assertEquals(me, follow(again, ProfileActivity.class).getIntent().getStringExtra("friend_mail"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        loginAs(newUser("me"));
        Activity host = host();
        // The id and name are arbitrary because empty text is refused before anything is sent.
        WriteInfoActivity.show(host, "any", "someone", "endorseComment");
        WriteInfoActivity write = follow(host, WriteInfoActivity.class);
        write.findViewById(R.id.ibtnSearch).performClick();
        assertEquals(ctx().getString(R.string.write_comment_empty), ShadowToast.getTextOfLatestToast());
        // The compose screen stays open after the refusal.
        assertFalse(write.isFinishing());
    }

    @Test
    public void commentsOfAGoneEndorsementShowTheNetworkError() throws Exception {
        loginAs(newUser("me"));
        Activity host = host();
        // The server has no endorsement with this id, so the load fails with the generic network
        // error toast.
        CommentsActivity.show(host, "no-such-endorsement", "x");
        follow(host, CommentsActivity.class);
        waitFor("the error", () -> ctx().getString(R.string.service_net_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
