/*
 * Checks that search history is stored per mail, keeps a repeated text only once, and returns
 * texts in the order they were first added.
 */
package com.mobile.chopstick.portal.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTextTableTest {

    @Test
    public void searchHistoryIsKeptPerMailOnceEach() {
        Context context = RuntimeEnvironment.getApplication();
        SearchTextTable table = new SearchTextTable();
        table.add(context, "a@b.com", "moon");
        table.add(context, "a@b.com", "river");
        // Adding "moon" again must neither make a second entry nor move it after "river".
        table.add(context, "a@b.com", "moon");
        table.add(context, "c@d.com", "sun");

        assertEquals(Arrays.asList("moon", "river"), table.getAllText(context, "a@b.com"));
        assertEquals(Arrays.asList("sun"), table.getAllText(context, "c@d.com"));
    }
}
