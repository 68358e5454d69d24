/*
 * Tests the collection screen's grid of tiles and the in-app browser. The first test has a friend
 * upload three endorsements addressed to the user, one with flag "1" and two with flag "0". It
 * then expects the grid's first tile badge to read 1 and the second to read 2, and follows each
 * tile to the screen it opens. The second test starts the browser with a URL extra, checks that
 * its WebView loaded that address, and checks that the home button finishes the activity.
 */
package com.mobile.chopstick.portal;

import static com.mobile.chopstick.portal.PortalTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.ebook.EBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: CollectionActivity's tiles and badges, and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class CollectionAndBrowserTest {

    @Test
    public void collectionShowsTheUnreadBadgesAndOpensTheirLists() throws Exception {
        String me = newUser("me");
        String friend = newUser("friend");
        // The flags "1", "0", "0" give one item to the first tile and two to the second, as the
        // badge asserts below expect.
        for (String flag : new String[] {"1", "0", "0"}) {
            // nanoTime makes each resource id distinct, both within the loop and between runs.
            WebServiceUtil.uploadEndorse(ctx(), friend, token(), CommonUtil.getUUID(), "r" + System.nanoTime(), "书",
                    "原文", "给你", "1", "1", "1", flag, me);
        }
        loginAs(me);
        Activity host = host();
        CollectionActivity.show(host);
        CollectionActivity collection = follow(host, CollectionActivity.class);
        GridView grid = (GridView) collection.findViewById(R.id.gallery);
        waitFor("the badges", () -> {
            // The grid has no window, so it is measured and laid out at 480 by 800 on every check;
            // otherwise it would create no child tiles to inspect.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            return grid.getChildCount() == 2 && "2".equals(((TextView) grid.getChildAt(1)
                    .findViewById(R.id.counted_image_counter)).getText().toString());
        });
        assertEquals("1", ((TextView) grid.getChildAt(0).findViewById(R.id.counted_image_counter)).getText().toString());

        // Clicking the badge background of the second tile opens the endorsement list in its
        // mobilenewsFlag mode.
        grid.getChildAt(1).findViewById(R.id.counted_image_counter_bg).performClick();
        assertEquals("mobilenewsFlag", follow(collection, EndorsesActivity.class).getIntent().getStringExtra("activityFlag"));
        // Position 0 is the first tile, whose item click starts the ebook screen instead.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(EBookActivity.class.getName(), started(collection).getComponent().getClassName());
    }

    @Test
    public void browserLoadsTheGivenAddressAndHomeLeaves() throws Exception {
        String url = ctx().getString(R.string.chopstick_bs_index);
        ChopStickBrowser browser = start(ChopStickBrowser.class,
                new Intent(ctx(), ChopStickBrowser.class).putExtra("URL", url));
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl());
        browser.findViewById(R.id.home).performClick();
        assertTrue(browser.isFinishing());
    }
}
