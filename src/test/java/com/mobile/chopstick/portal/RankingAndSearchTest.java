/*
 * Drives the resource ranking and search screens end to end under Robolectric against the portal
 * server. Users are created and resources shared through the PortalTesting helpers, and each
 * screen is opened from a host activity. Every step first waits until background work has filled
 * the static data holders (RankResourceInfo, RankInfo, SearchChopstickInfo, SimpleProfileInfo),
 * and only then clicks list rows. The assertions check the Intents the screens start and the rows
 * written to IndividualResourcesTable and SearchTextTable. The tests share on-device shelf folders
 * and the login stored in SharedPreference.
 */
package com.mobile.chopstick.portal;

import static com.mobile.chopstick.portal.PortalTesting.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.SearchChopstickItem;
import com.mobile.chopstick.portal.data.RankInfo;
import com.mobile.chopstick.portal.data.RankResourceInfo;
import com.mobile.chopstick.portal.data.SearchChopstickInfo;
import com.mobile.chopstick.portal.data.SimpleProfileInfo;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SearchTextTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.FileHelper;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.ReadingFixtures;
import com.mobile.chopstick.reading.ebook.EBookActivity;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.BookInfoActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 and 3: the resource ranking and search. */
@RunWith(RobolectricTestRunner.class)
public class RankingAndSearchTest {

    /**
     * Runs after every test, failed ones included, so books downloaded by one test do not appear
     * on a later test's shelf.
     */
    @After
    public void clean() {
        deleteShelves();
    }

    /** A resource the user shares to the portal, with its EPUB file; returns its id. */
    static String share(String user, String name) throws Exception {
        // Logs the sharer in first because the upload call takes no user argument and so is made
        // under the current login.
        loginAs(user);
        // The nanoTime part keeps ids distinct across tests and runs that share the server; the
        // ".epub" suffix matches the form of the shelf's resource ids.
        String id = "r" + System.nanoTime() + ".epub";
        // The EPUB gets two paragraphs and the given name as its title, and that title later names
        // the downloaded file (knownName + ".epub").
        FileHelper.uploadShareResource(ctx(), id, name, "作者", "1", "", ReadingFixtures.makeEpub(File.createTempFile("book", ".epub"), name, 2), null);
        return id;
    }

    /**
     * Linear scan of the static ranking list that returns the resource's position, or -1 while it
     * has not arrived yet, which is what the waitFor conditions test; the tests then use this
     * index directly as the ListView position.
     */
    private static int indexOfResource(String id) {
        for (int i = 0; i < RankResourceInfo.size(); i++) {
            if (RankResourceInfo.getRankResourceInfo().get(i).getResourceId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Covers three outcomes of clicking a ranked resource: one not yet owned is downloaded, one
     * already on the shelf opens BookInfoActivity with its stored path, and the row's own button
     * opens the endorsements; the download is then repeated while logged out.
     */
    @Test
    public void rankingDownloadsOntoTheShelfOpensKnownBooksAndEndorsements() throws Exception {
        String sharer = newUser("sharer");
        // Titles end in a nanoTime remainder so runs against the same server differ; knownName is
        // kept because the logged-out download is later found by it.
        String fresh = share(sharer, "新书" + System.nanoTime() % 10000);
        String knownName = "旧书" + System.nanoTime() % 10000;
        String known = share(sharer, knownName);
        String me = newUser("me");
        loginAs(me);
        // Puts the known resource on me's shelf table with the path /books/old.epub, so clicking
        // it must open the book rather than download it; the fresh one stays off the table.
        new IndividualResourcesTable().add(ctx(), known, "1", me, "旧书", "作者", "", "/books/old.epub", "0%",
                "0|0|0%", "", "", "1", "1", "0");
        Activity host = host();
        RankResourceActivity.show(host);
        RankResourceActivity rank = follow(host, RankResourceActivity.class);
        ListView list = (ListView) rank.findViewById(R.id.lv_data);
        // Both shared resources must reach the ranking data before any list position is taken from
        // it.
        waitFor("the ranking", () -> indexOfResource(fresh) >= 0 && indexOfResource(known) >= 0);
        rows(list);
        // Pressing this screen's search button empties the list and reloads the ranking, so right
        // after the click only the footer views remain and the row count equals the footer count.
        rank.findViewById(R.id.ibtnSearch).performClick();
        assertEquals("the emptied list shows no rows", list.getFooterViewsCount(), rows(list).size());
        // The reload refills the static list, so both indexes are looked up again instead of
        // reusing the earlier ones.
        waitFor("the ranking refreshed", () -> indexOfResource(fresh) >= 0 && indexOfResource(known) >= 0);

        int i = indexOfResource(fresh);
        list.performItemClick(null, i, i);
        // The download is done once me's table holds two type "1" entries: the known one added
        // above plus the fresh one.
        waitFor("the download", () -> new IndividualResourcesTable().getUUIDList(ctx(), me, "1").size() == 2);

        i = indexOfResource(known);
        list.performItemClick(null, i, i);
        // The known book is not downloaded again; its stored path goes to BookInfoActivity as
        // CurrentBookPath.
        Intent info = started(rank);
        assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("/books/old.epub", info.getStringExtra("CurrentBookPath"));

        // The row view is picked relative to the first visible position, and inside that row the
        // button is found by using the list position itself as its view id.
        rows(list).get(i - list.getFirstVisiblePosition()).findViewById(i).performClick();
        Intent endorses = started(rank);
        // The endorsement screen is told it came from the ranking (rankFlag) and which resource to
        // show (toId).
        assertEquals("rankFlag", endorses.getStringExtra("activityFlag"));
        assertEquals(known, endorses.getStringExtra("toId"));

        // Logged out, the download lands on the logged-out shelf (the known book is on no shelf yet).
        SharedPreference.setHasLogin(ctx(), false);
        // Clearing the mail as well as the login flag makes the download belong to the empty-mail
        // owner, which is the owner that getUUIDList(ctx(), "", "1") reads below.
        SharedPreference.setMail(ctx(), "");
        RankResourceActivity.show(host);
        ListView loggedOut = (ListView) follow(host, RankResourceActivity.class).findViewById(R.id.lv_data);
        waitFor("the ranking", () -> indexOfResource(known) >= 0);
        i = indexOfResource(known);
        loggedOut.performItemClick(null, i, i);
        // The file is expected in the shelf folder built with an empty mail and named after the
        // book's title; the finally block deletes it even when an assertion fails.
        File book = new File(ctx().getString(R.string.scan_private_ebook_path, ""), knownName + ".epub");
        try {
            waitFor("the download", () -> new IndividualResourcesTable().getUUIDList(ctx(), "", "1").size() == 1);
            EBookActivity shelf = start(EBookActivity.class, new Intent());
            // The shelf scans in the background, and its progress bar turning GONE marks the end
            // of the scan.
            waitFor("the shelf", () -> shelf.findViewById(R.id.refresh_progressBar).getVisibility() == View.GONE);
            ListView shelfList = (ListView) shelf.findViewById(R.id.lv_data);
            rows(shelfList);
            assertTrue(texts(shelfList).contains(knownName));
        } finally {
            book.delete();
        }
    }

    /**
     * Search shows saved history as suggestions and loads the mixed ranking; a resource search by
     * a unique key then finds one endorsement and one shared resource, and a user search by name
     * opens that user's profile.
     */
    @Test
    public void searchOffersHistoryAndRankingThenFindsEndorsementsResourcesAndUsers() throws Exception {
        // The key goes into both the endorsed book name and the shared resource name, so searching
        // for it yields exactly those two hits.
        String key = "钥" + System.nanoTime() % 1000000;
        String author = newUser("author");
        HomeTabTest.endorse(author, "书名" + key, "读后感");
        share(author, "资源" + key);
        String me = newUser("me");
        loginAs(me);
        // Seeds one history entry so that it is item 0 of the AutoCompleteTextView's adapter.
        new SearchTextTable().add(ctx(), me, "以前搜过");
        Activity host = host();
        SearchActivity.show(host, 0);
        SearchActivity search = follow(host, SearchActivity.class);
        AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.AutoCompleteTextView01);
        assertEquals("以前搜过", input.getAdapter().getItem(0));
        waitFor("the mixed ranking", () -> RankInfo.size() > 0);

        input.setText(key);
        ((RadioButton) search.findViewById(R.id.rbSearchChopstick)).setChecked(true);
        search.findViewById(R.id.btnSearch).performClick();
        waitFor("the results", () -> SearchChopstickInfo.size() == 2);
        // Running a search also records its text in me's search history.
        assertTrue(new SearchTextTable().getAllText(ctx(), me).contains(key));
        ListView list = (ListView) search.findViewById(R.id.lv_data);
        // A mixed-ranking page handed over only now is dropped: the search's rows stay.
        ReflectionHelpers.<Handler>getField(search, "rankMessage").sendEmptyMessage(3);
        // Runs the queued message so the handler has acted before the assertions below.
        ShadowLooper.idleMainLooper();
        // That message empties RankInfo, yet the list's first item is still a search row.
        assertEquals(0, RankInfo.size());
        assertTrue(list.getAdapter().getItem(0) instanceof SearchChopstickItem);
        // The two hits may come back in either order; type "1" marks the endorsement, so its
        // position is 0 when it comes first and 1 otherwise.
        int endorsement = SearchChopstickInfo.getSearchChopstickInfo().get(0).getType().equals("1") ? 0 : 1;
        list.performItemClick(null, endorsement, endorsement);
        Intent detail = started(search);
        assertEquals(DetailEndorseActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("searchFlag", detail.getStringExtra("activityFlag"));

        // The user search needs the author's display name, which newUser chose, so it is read from
        // the server profile.
        String name = WebServiceUtil.getProfile(ctx(), author, token()).getUserName();
        input.setText(name);
        ((RadioButton) search.findViewById(R.id.rbSearchUser)).setChecked(true);
        search.findViewById(R.id.btnSearch).performClick();
        waitFor("the user", () -> SimpleProfileInfo.size() == 1);
        list.performItemClick(null, 0, 0);
        // The profile screen receives the author's mail in the friend_mail extra.
        assertEquals(author, follow(search, ProfileActivity.class).getIntent().getStringExtra("friend_mail"));
    }

    /**
     * Reads the private portraitTask field and returns true when no task exists or the task is
     * PENDING or FINISHED; only a RUNNING task counts as loading.
     */
    private static boolean noPortraitsLoading(SearchActivity search) {
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(search, "portraitTask");
        return task == null || task.getStatus() != AsyncTask.Status.RUNNING;
    }

    /**
     * A search whose hits exceed one page: clicking position 15, just past the first 15 rows,
     * while offline must toast the network error and keep the single footer, for both the user
     * search and the endorsement search.
     */
    @Test
    public void aMorePageOfUsersOrEndorsementsThatFailsShowsTheNetworkError() throws Exception {
        String key = "多" + System.nanoTime() % 1000000;
        String me = newUser(key);
        // Me plus these 15 users, and these 15 endorsements plus one more, make 16 matches for
        // each search type, one more than the first page of 15.
        for (int i = 0; i < 15; i++) {
            newUser(key);
            HomeTabTest.endorse(me, "书" + key, "读后感");
        }
        HomeTabTest.endorse(me, "书" + key, "读后感");
        loginAs(me);
        Activity host = host();
        SearchActivity.show(host, 1);
        SearchActivity search = follow(host, SearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.lv_data);
        ((AutoCompleteTextView) search.findViewById(R.id.AutoCompleteTextView01)).setText(key);
        waitFor("the mixed ranking", () -> RankInfo.size() > 0);
        for (int radio : new int[] { R.id.rbSearchUser, R.id.rbSearchChopstick }) {
            // A new search is pressed only when no portrait task is running.
            waitFor("the pictures", () -> noPortraitsLoading(search));
            ((RadioButton) search.findViewById(radio)).setChecked(true);
            search.findViewById(R.id.btnSearch).performClick();
            // The sum covers whichever holder the chosen search fills, so reaching exactly 15 also
            // needs the other holder to contribute nothing.
            waitFor("the first page", () -> SimpleProfileInfo.size() + SearchChopstickInfo.size() == 15
                    && noPortraitsLoading(search));
            // Reset so that the toast checked below can only come from this round.
            ShadowToast.reset();
            offline(() -> {
                // Position 15 is the first position after the 15 loaded rows.
                list.performItemClick(null, 15, 15);
                waitFor("the error", () -> ctx().getString(R.string.service_net_error)
                        .equals(ShadowToast.getTextOfLatestToast()));
            });
            // After the failed page the list still has its one footer.
            assertEquals(1, list.getFooterViewsCount());
        }
    }
}
