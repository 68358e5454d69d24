/*
 * Exercises WebServiceUtil against the local PortalServer, which starts once for the class and
 * stops after it. Every test registers fresh accounts whose mails and names contain random UUIDs,
 * and all of them use the MD5 of "secret" as token, so tests and runs do not collide on the shared
 * server. Replies are checked the way the callers read them: the string codes "0", "7", "8" and
 * "9", fields joined by "^" or "|", and the parsed lists and Profile objects.
 */
package com.mobile.chopstick.portal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mobile.chopstick.databackup.util.SimpleCryptoUtil;
import com.mobile.chopstick.portal.adapter.NewsItem;
import com.mobile.chopstick.portal.adapter.RankEndorseItem;
import com.mobile.chopstick.portal.adapter.SearchChopstickItem;
import com.mobile.chopstick.portal.data.Profile;
import com.mobile.chopstick.portal.database.SharedPreference;

import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PortalServer;

/** WebServiceUtil against the portal server stand-in, one test per kind of reply and per code the callers branch on. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The token sent in place of the password; "secret" is also the key SimpleCryptoUtil uses
     * below for the root cap.
     */
    private final String token = CommonUtil.getMD5Str("secret");

    @BeforeClass
    public static void startServer() throws Exception {
        PortalServer.ensureStarted();
    }

    @AfterClass
    public static void stopServer() {
        PortalServer.stop();
    }

    /** Registers a fresh account with the password "secret"; returns its mail. */
    private String newUser(String name) {
        // UUIDs in both the mail and the name keep accounts unique on a server that lives for the
        // whole class.
        String mail = name + UUID.randomUUID() + "@test.example";
        assertEquals("0", WebServiceUtil.register(ctx, mail, name + UUID.randomUUID(), token, "1", ""));
        return mail;
    }

    /** An endorsement by mail, public (mails "") or aimed at the "^"-joined mails; returns its id. */
    private String endorse(String mail, String txt, String mails) {
        String id = CommonUtil.getUUID();
        // The resource id is derived from the endorsement id so each endorsement points at its own
        // resource; the remaining fields are fixed, with "3" in the paragraph position.
        String result = WebServiceUtil.uploadEndorse(ctx, mail, token, id, "r" + id + ".epub", "Book", txt, "remark",
                "3", "1", "1", "1", mails);
        // Fails only on the codes "8" or "9"; any other reply is accepted.
        assertFalse(result.equals("8") || result.equals("9"));
        return id;
    }

    @Test
    public void registerThenRootCapThenLoginGivesTheCapBack() throws Exception {
        String mail = newUser("cap");
        String rootCap = "URI:DIR2:" + UUID.randomUUID();
        // The root cap is stored encrypted with the password, and login must hand back that same
        // ciphertext.
        assertEquals("0", WebServiceUtil.uploadRootCap(ctx, mail, token, SimpleCryptoUtil.encrypt("secret", rootCap)));

        // The login reply is two fields joined by "^": the encrypted cap and a server URL on the
        // local port 18765.
        String[] reply = WebServiceUtil.login(ctx, mail, token).split("\\^");
        assertEquals(2, reply.length);
        assertEquals(rootCap, SimpleCryptoUtil.decrypt("secret", reply[0]));
        assertTrue(reply[1].startsWith("http://127.0.0.1:18765/"));
        // A wrong token makes login answer "9".
        assertEquals("9", WebServiceUtil.login(ctx, mail, CommonUtil.getMD5Str("wrong")));
    }

    @Test
    public void flagLastFlagFirstAndNamedReplies() {
        String author = newUser("author");
        String fan = newUser("fan");
        // Following the same user twice answers "0" the first time and "7" for the repeat.
        assertEquals("0", WebServiceUtil.addAttention(ctx, fan, token, author));
        assertEquals("7", WebServiceUtil.addAttention(ctx, fan, token, author));
        String id = endorse(author, "a passage " + UUID.randomUUID(), "");

        // Flag last: the public endorsement is ranked.
        boolean ranked = false;
        // Scans the whole first ranking page for the new id, because endorsements from other tests
        // may rank as well.
        for (RankEndorseItem item : WebServiceUtil.rankEndorse(ctx, "1")) {
            ranked |= item.getEndorseId().equals(id);
        }
        assertTrue(ranked);

        // Flag first: the follower's feed shows it as an endorsement.
        List<NewsItem> news = WebServiceUtil.getNews(ctx, fan, token, "1");
        assertEquals("1", news.get(0).getNewsType());
        assertEquals(id, news.get(0).getEndorseId());
        // Compares only the first ten characters of the formatted times, so the check holds no
        // matter how many seconds passed since the upload.
        assertEquals(CommonUtil.formatLongTime(String.valueOf(System.currentTimeMillis())).substring(0, 10),
                news.get(0).getNewsTime().substring(0, 10));

        // Named fields: the counts, and the new-fan counter that falls back once the fans are seen.
        Profile profile = WebServiceUtil.getProfile(ctx, author, token);
        assertEquals("1", profile.getFun_num());
        assertEquals("1", profile.getShared_num());
        // The new-fan counter reads "1|0" before getFuns and "0|0" after it, so listing the fans
        // resets it.
        assertEquals("1|0", WebServiceUtil.getNotificationLastestNumber(ctx, author, token));
        assertEquals(1, WebServiceUtil.getFuns(ctx, author, token, author, "1").size());
        assertEquals("0|0", WebServiceUtil.getNotificationLastestNumber(ctx, author, token));
    }

    @Test
    public void searchReplyHoldsEndorsementsAndResources() {
        String mail = newUser("searcher");
        String key = UUID.randomUUID().toString();
        String id = endorse(mail, "words " + key, "");

        // The key is a fresh UUID, so the single hit must be this endorsement, of type "1".
        List<SearchChopstickItem> hits = WebServiceUtil.resourceSearch(ctx, mail, token, key, "1");
        assertEquals(1, hits.size());
        assertEquals("1", hits.get(0).getType());
        assertEquals(id, hits.get(0).getEndorseId());
    }

    @Test
    public void codesNineAndEightReachTheCallers() {
        String mail = newUser("codes");
        // Sets the login flag so the next call can show that a rejected token clears it.
        SharedPreference.setHasLogin(ctx, true);
        // A wrong token yields a Profile with a null name rather than a null Profile, and it also
        // logs the app out.
        Profile rejected = WebServiceUtil.getProfile(ctx, mail, CommonUtil.getMD5Str("wrong"));
        assertNull(rejected.getUserName());
        assertFalse(SharedPreference.isHasLogin(ctx));

        // For an unknown endorsement the comments come back null and the delete answers "8".
        assertNull(WebServiceUtil.getEndorseComments(ctx, mail, token, "no-such-endorsement"));
        assertEquals("8", WebServiceUtil.deleEndorse(ctx, mail, token, "no-such-endorsement"));
        // Aimed at one other user: the mails argument is just that user's mail, with no "^".
        String targeted = endorse(mail, "for one fan", newUser("target"));
        // Aiming an endorsement at someone else leaves the author's own collection counter at
        // "0|0".
        assertEquals("0|0", WebServiceUtil.getCollectionLastestNumber(ctx, mail, token));
        assertEquals("0", WebServiceUtil.deleEndorse(ctx, mail, token, targeted));
    }
}
