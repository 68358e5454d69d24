/*
 * Tests EndorsesActivity in each of its list modes and the detail screen DetailEndorseActivity.
 * The helper upload creates an endorsement on the server. The helper list opens the list screen
 * through its static show method and waits until the refresh progress bar is hidden; after that
 * the static EndorseInfo holds the rows that were loaded. The tests run the shareFlag, ebookFlag,
 * mobilenewsFlag, rankFlag and localFlag modes, delete one's own endorsement, and make a next page
 * fail. They also drive the detail screen's buttons, once opened while logged out and once from a
 * share list. deleteShelves runs after every test.
 */
package com.mobile.chopstick.portal;

import static com.mobile.chopstick.portal.PortalTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.RankEndorseItem;
import com.mobile.chopstick.portal.data.EndorseInfo;
import com.mobile.chopstick.portal.data.RankEndorseInfo;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.FBReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: EndorsesActivity in its flags and DetailEndorseActivity. */
@RunWith(RobolectricTestRunner.class)
public class EndorsementsTest {

    @After
    public void clean() {
        deleteShelves();
    }

    /**
     * The book name is the resource id with a fixed prefix, the same prefix the rankFlag calls
     * below put in front of the resource to form their mailId argument.
     */
    private static void upload(String author, String resourceId, String flag, String note, String mails) {
        WebServiceUtil.uploadEndorse(ctx(), author, token(), CommonUtil.getUUID(), resourceId, "书" + resourceId,
                "原文", note, "3", "4", "1", flag, mails);
    }

    private static EndorsesActivity list(Activity host, String mailId, String toId, String flag, String info) {
        // A null info selects the four-argument show; localFlag passes a fifth argument naming the
        // local book.
        if (info == null) {
            EndorsesActivity.show(host, mailId, toId, flag);
        } else {
            EndorsesActivity.show(host, mailId, toId, flag, info);
        }
        EndorsesActivity screen = follow(host, EndorsesActivity.class);
        // The hidden progress bar marks a finished load; the flag also serves as the wait's
        // description.
        waitFor(flag, () -> screen.findViewById(R.id.refresh_progressBar).getVisibility() != android.view.View.VISIBLE);
        return screen;
    }

    @Test
    public void listsOfEveryKindAndDeleteOfOnesOwn() throws Exception {
        String me = newUser("me");
        String friend = newUser("friend");
        String resource = "res" + System.nanoTime();
        upload(friend, resource, "1", "公开的", "");
        upload(friend, "e" + resource, "1", "给我的书摘", me);
        upload(friend, "m" + resource, "0", "给我的新闻", me);
        upload(me, "a" + resource, "1", "我的一", "");
        upload(me, "b" + resource, "1", "我的二", "");
        loginAs(me);
        EndorsesTable local = new EndorsesTable();
        // Two local rows for "book-uuid", read only by the localFlag list.
        for (int i = 0; i < 2; i++) {
            local.add(ctx(), CommonUtil.getUUID(), me, me, "me", "", "book-uuid", "本地书", "t", "本地" + i, "0", "0", 1, i, "1");
        }
        Activity host = host();

        list(host, me, friend, "shareFlag", null);
        // The friend's share list holds all three of the friend's uploads.
        assertEquals(3, EndorseInfo.size());
        list(host, me, me, "ebookFlag", null);
        // ebookFlag shows the flag "1" endorsement sent to me; mobilenewsFlag below shows the flag
        // "0" one.
        assertEquals("给我的书摘", EndorseInfo.getEndorseInfo().get(0).getEndorse());
        list(host, me, me, "mobilenewsFlag", null);
        assertEquals("给我的新闻", EndorseInfo.getEndorseInfo().get(0).getEndorse());
        // Rank lists are keyed by book name and resource id, so only the friend's public
        // endorsement of this resource matches.
        list(host, "书" + resource, resource, "rankFlag", null);
        assertEquals("公开的", EndorseInfo.getEndorseInfo().get(0).getEndorse());
        list(host, me, me, "localFlag", "book-uuid");
        // localFlag reads the two local rows rather than the server.
        assertEquals(2, EndorseInfo.size());

        // My own share list holds my two uploads, and this is the list whose long press offers
        // delete.
        EndorsesActivity mine = list(host, me, me, "shareFlag", null);
        assertEquals(2, EndorseInfo.size());
        ListView lv = (ListView) mine.findViewById(R.id.lv_data);
        assertTrue("the long press is consumed, no item click follows",
                lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the long-press dialog is delete.
        shadowOf(dialog).clickOnItem(0);
        // join waits up to 15 000 ms for the background delete thread to end before the count is
        // checked.
        ReflectionHelpers.<Thread>getField(mine, "deleEndorseThread").join(15000);
        assertEquals("the list changes on the main thread only", 2, EndorseInfo.size());
        waitFor("the delete", () -> EndorseInfo.size() == 1);
        // After the delete the server still lists one of my two public endorsements.
        assertEquals(1, WebServiceUtil.getShares(ctx(), me, token(), me, "1").size());
    }

    @Test
    public void aNextPageThatFailsShowsTheNetworkError() throws Exception {
        String friend = newUser("friend");
        String resource = "res" + System.nanoTime();
        // Eleven uploads give a first page of 10 rows plus the footer row at position 10.
        for (int i = 0; i < 11; i++) {
            upload(friend, resource, "1", "第" + i, "");
        }
        loginAs(newUser("me"));
        EndorsesActivity list = list(host(), "书" + resource, resource, "rankFlag", null);
        ListView lv = (ListView) list.findViewById(R.id.lv_data);
        assertEquals(10, EndorseInfo.size());
        // The portrait task is left to finish before the network is cut.
        waitFor("the portraits", () -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(list, "portraitTask")
                .getStatus() == AsyncTask.Status.FINISHED);
        offline(() -> {
            // Position 10 is the footer; clicking it requests the next page, which fails while
            // offline.
            lv.performItemClick(null, 10, 10);
            waitFor("the error", () -> ctx().getString(R.string.service_net_error)
                    .equals(ShadowToast.getTextOfLatestToast()));
        });
        // The failed page adds no rows and leaves the footer in place.
        assertEquals(10, EndorseInfo.size());
        assertEquals(1, lv.getFooterViewsCount());
    }

    @Test
    public void rankDetailOpenedLoggedOutServesTheUserWhoLogsInFromIt() throws Exception {
        String friend = newUser("friend");
        // The modulo keeps the name suffix to at most four digits while still varying between
        // runs.
        String resource = RankingAndSearchTest.share(friend, "论语" + System.nanoTime() % 10000);
        upload(friend, resource, "1", "学而时习之", "");
        String me = newUser("me");
        // Clears the login state so the detail screen is first shown logged out.
        SharedPreference.setHasLogin(ctx(), false);
        SharedPreference.setMail(ctx(), "");
        RankEndorseInfo.clear();
        // RankEndorseInfo is filled by hand with only this resource's item, so position 0 of the
        // detail screen is that endorsement.
        for (RankEndorseItem item : WebServiceUtil.rankEndorse(ctx(), "1")) {
            if (item.getResourceId().equals(resource)) {
                RankEndorseInfo.getRankEndorseInfo().add(item);
            }
        }
        assertEquals(1, RankEndorseInfo.size());
        Activity host = host();
        DetailEndorseActivity.show(host, "rankFlag", 0);
        // Built through a controller so the screen can be paused and resumed after logging in.
        ActivityController<DetailEndorseActivity> screen = Robolectric.buildActivity(DetailEndorseActivity.class,
                started(host)).setup();
        DetailEndorseActivity detail = screen.get();
        // While logged out, the comment button leads to LoginActivity.
        detail.findViewById(R.id.ibtnSearch).performClick();
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
        loginAs(me);
        // Pausing and resuming lets the detail screen see the login made after it opened.
        screen.pause().resume();

        detail.findViewById(R.id.endorse_btn_download).performClick();
        // The download counts as done once IndividualResourcesTable lists one entry for me under
        // "1".
        waitFor("the download", () -> new IndividualResourcesTable().getUUIDList(ctx(), me, "1").size() == 1);
        detail.findViewById(R.id.user_profile).performClick();
        Intent profile = started(detail);
        // my_mail is the user who logged in from the detail screen, not the logged-out state it
        // opened with.
        assertEquals(me, profile.getStringExtra("my_mail"));
        assertEquals(friend, profile.getStringExtra("friend_mail"));
        detail.findViewById(R.id.ibtnSearch).performClick();
        // Now logged in, the same button opens compose for the endorsement shown.
        assertEquals(RankEndorseInfo.getRankEndorseInfo().get(0).getEndorseId(), started(detail).getStringExtra("id"));
    }

    @Test
    public void detailShowsTheEndorsementAndLeadsToCommentProfileAndReading() throws Exception {
        String friend = newUser("friend");
        String resource = RankingAndSearchTest.share(friend, "诗经" + System.nanoTime() % 10000);
        upload(friend, resource, "1", "关关雎鸠", "");
        String me = newUser("me");
        loginAs(me);
        Activity host = host();
        EndorsesActivity shares = list(host, me, friend, "shareFlag", null);
        ((ListView) shares.findViewById(R.id.lv_data)).performItemClick(null, 0, 0);
        DetailEndorseActivity detail = follow(shares, DetailEndorseActivity.class);
        assertEquals("关关雎鸠", ((TextView) detail.findViewById(R.id.tvEndorse)).getText().toString());
        assertEquals("原文", ((TextView) detail.findViewById(R.id.tvTxt)).getText().toString());

        detail.findViewById(R.id.user_profile).performClick();
        assertEquals(friend, follow(detail, ProfileActivity.class).getIntent().getStringExtra("friend_mail"));

        detail.findViewById(R.id.endorse_btn_download).performClick();
        waitFor("the download", () -> new IndividualResourcesTable().getUUIDList(ctx(), me, "1").size() == 1);

        // Adds a local record of the resource with a book path, so the download button now opens
        // the reader instead of downloading.
        new IndividualResourcesTable().add(ctx(), resource, "1", me, "诗经", "", "", "/books/shijing.epub", "0%",
                "0|0|0%", "", "", "1", "1", "0");
        detail.findViewById(R.id.endorse_btn_download).performClick();
        Intent reader = started(detail);
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // parag is "3", the value that upload sends for every endorsement, and BookPath is the
        // path of the local record.
        assertEquals("3", reader.getStringExtra("parag"));
        assertEquals("/books/shijing.epub", reader.getStringExtra("BookPath"));

        detail.findViewById(R.id.ibtnSearch).performClick();
        WriteInfoActivity write = follow(detail, WriteInfoActivity.class);
        // Compose receives the endorsement's id, and the detail screen finishes as it opens.
        assertEquals(EndorseInfo.getEndorseInfo().get(0).getEndorseId(), write.getIntent().getStringExtra("id"));
        assertTrue(detail.isFinishing());
    }
}
