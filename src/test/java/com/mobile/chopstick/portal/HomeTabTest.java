/*
 * Drives the home screen, ChopstickIndexActivity, under Robolectric against accounts and
 * endorsements created through WebServiceUtil. Each test registers users, logs in by writing
 * preferences or clears the login, and starts the screen. It then idles the main looper until
 * background loads fill the static NewsInfo or RankEndorseInfo lists, and clicks rows to check the
 * intents the screen starts. Those lists are shared by every home screen, so rows are found by
 * endorsement id rather than by a fixed position.
 */
package com.mobile.chopstick.portal;

import static com.mobile.chopstick.portal.PortalTesting.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.data.NewsInfo;
import com.mobile.chopstick.portal.data.RankEndorseInfo;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.FBReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the home tab (ChopstickIndexActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Posts an endorsement with a fresh UUID as its id and "res-" plus that id as resource id, and
     * returns the id so the feed row can be found; ProfilesTest uses it to give a user one share.
     */
    static String endorse(String author, String resourceName, String note) {
        String endorseId = CommonUtil.getUUID();
        WebServiceUtil.uploadEndorse(ctx(), author, token(), endorseId, "res-" + endorseId, resourceName,
                "满纸荒唐言", note, "1", "2", "1", "1", "");
        return endorseId;
    }

    /**
     * A result of -1 means the endorsement has not arrived yet, which the waitFor conditions test
     * for.
     */
    private static int indexOf(String endorseId) {
        for (int i = 0; i < NewsInfo.size(); i++) {
            if (endorseId.equals(NewsInfo.getNewsInfo().get(i).getEndorseId())) {
                return i;
            }
        }
        return -1;
    }

    /** Row 0's portrait as the screen's loader hands it over, arriving once the list is empty. */
    private static void latePortrait(ChopstickIndexActivity home) {
        // Callers empty the list first and assert nothing afterwards, so the test passes only if
        // this update does not throw.
        TaskParams late = new TaskParams();
        late.put("count", 0);
        late.put("bitmap", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        home.new DownPortraitTask().onProgressUpdate(late);
    }

    @Test
    public void feedRowsOpenDetailCommentsRankingAndLastBook() throws Exception {
        // Me follows friend so friend's endorsement reaches my feed; the ebook's progress string
        // supplies the 3 and 4 that the reader intent must carry as parag and sequence.
        String me = newUser("me");
        String friend = newUser("friend");
        WebServiceUtil.addAttention(ctx(), me, token(), friend);
        String endorseId = endorse(friend, "红楼梦", "好句子");
        loginAs(me);
        new IndividualResourcesTable().add(ctx(), "book-uuid", "1", me, "西游记", "吴承恩", "", "/books/xyj.epub",
                "10%", "3|4|10%", "", "", "0", "1", "0");
        SharedPreference.setLastestEbook(ctx(), "book-uuid");
        new IndividualResourcesTable().add(ctx(), "news-uuid", "2", me, "晨报", "", "", "/news/cb.epub",
                "50%", "7|8|50%", "", "", "0", "2", "0");
        SharedPreference.setLastestMobileNews(ctx(), "news-uuid");

        ChopstickIndexActivity home = start(ChopstickIndexActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(R.id.lv_data);
        // NewsInfo is shared by every home screen: the feed has come when it holds this one.
        waitFor("the feed", () -> indexOf(endorseId) >= 0);
        int index = indexOf(endorseId);
        assertTrue(texts(list).contains("好句子"));

        // List positions run one ahead of NewsInfo indices, so position index+1 is the endorsement
        // at index, and the detail intent carries the index, not the position.
        list.performItemClick(null, index + 1, index + 1);
        Intent detail = started(home);
        assertEquals(DetailEndorseActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("newsFlag", detail.getStringExtra("activityFlag"));
        assertEquals(index, detail.getIntExtra("position", -1));

        // Child views exist only for laid-out rows, hence the shift by the first visible position;
        // the row's comment view is found by an id equal to the entry's index.
        View row = rows(list).get(index + 1 - list.getFirstVisiblePosition());
        row.findViewById(index).performClick();
        assertEquals(endorseId, follow(home, CommentsActivity.class).getIntent().getStringExtra("endorseId"));

        // The loop has no bound, so the feed must hold an entry of news type 3, whose click must
        // open that user's profile.
        int newUser = 0;
        while (!NewsInfo.getNewsInfo().get(newUser).getNewsType().equals("3")) {
            newUser++;
        }
        list.performItemClick(null, newUser + 1, newUser + 1);
        assertEquals(NewsInfo.getNewsInfo().get(newUser).getUserMail(),
                follow(home, ProfileActivity.class).getIntent().getStringExtra("friend_mail"));

        // The second endorsement is posted after the first load; refresh is pressed once that
        // load's progress bar is gone, and the new id must then reach NewsInfo.
        String later = endorse(friend, "红楼梦", "又一句");
        waitFor("the first load to end", () -> home.findViewById(R.id.refresh_progressBar).getVisibility() == View.GONE);
        home.findViewById(R.id.ibtnSearch).performClick();
        waitFor("the refreshed feed", () -> indexOf(later) >= 0);

        home.findViewById(R.id.lastestResourceRL).performClick();
        assertNotNull(follow(home, RankResourceActivity.class));

        home.findViewById(R.id.lastestEbookRL).performClick();
        Intent reader = started(home);
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("/books/xyj.epub", reader.getStringExtra("BookPath"));
        assertEquals("3", reader.getStringExtra("parag"));
        assertEquals("4", reader.getStringExtra("sequence"));
    }

    @Test
    public void moreLoadsTheNextPage() throws Exception {
        String me = newUser("me");
        // Sixteen new users give the feed more than one page: the first load ends with the footer
        // shown and exactly 15 entries.
        for (int i = 0; i < 16; i++) {
            newUser("new");
        }
        loginAs(me);
        ChopstickIndexActivity home = start(ChopstickIndexActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(R.id.lv_data);
        waitFor("the feed", () -> list.getFooterViewsCount() == 1);
        assertEquals(15, NewsInfo.size());
        // Position 16 is the footer after position 0 and 15 rows; clicking it must load entries
        // past the first 15.
        list.performItemClick(null, 16, 16);
        waitFor("page 2", () -> NewsInfo.size() > 15);
        NewsInfo.clear();
        latePortrait(home);
    }

    @Test
    public void loggedOutShowsRankingAndCommentAsksForLogin() throws Exception {
        // The author's endorsement gives the logged-out ranking content; row 1 is its first row,
        // whose comment button must open LoginActivity with the no-login toast.
        endorse(newUser("author"), "水浒传", "好汉");
        SharedPreference.setHasLogin(ctx(), false);
        ChopstickIndexActivity home = start(ChopstickIndexActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(R.id.lv_data);
        waitFor("the ranking", () -> RankEndorseInfo.size() > 0);
        rows(list).get(1).findViewById(R.id.btnComment).performClick();
        assertNotNull(follow(home, LoginActivity.class));
        assertEquals(home.getString(R.string.chop_index_comment_no_login), ShadowToast.getTextOfLatestToast());
        RankEndorseInfo.clear();
        latePortrait(home);
    }

    @Test
    public void rejectedAutoLoginLogsOut() throws Exception {
        // The stored token no longer matches, so the automatic login is refused: the screen
        // finishes, the login flag is cleared and LoginActivity opens with the wrong-password
        // toast.
        loginAs(newUser("me"));
        SharedPreference.setUserToken(ctx(), "wrong");
        ChopstickIndexActivity home = start(ChopstickIndexActivity.class, new Intent());
        waitFor("the login screen", () -> home.isFinishing());
        assertFalse(SharedPreference.isHasLogin(ctx()));
        assertNotNull(follow(home, LoginActivity.class));
        assertEquals(home.getString(R.string.name_pwd_wrong_login), ShadowToast.getTextOfLatestToast());
    }
}
