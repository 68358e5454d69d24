/*
 * Checks that IndividualResourcesTable lists a user's type "1" books that are not yet backed up,
 * and that setUpload removes a book from that list and marks it uploaded.
 */
package com.mobile.chopstick.portal.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndividualResourcesTableTest {

    @Test
    public void aBookLeavesTheBackupListOnceUploaded() {
        Context context = RuntimeEnvironment.getApplication();
        IndividualResourcesTable table = new IndividualResourcesTable();
        // The two rows differ only in title and in the next-to-last flag ("1" for B1, "0" for N1),
        // and only B1 appears in the not-backed-up list.
        table.add(context, "B1.epub", "", "a@b.com", "book", null, "B1", "/x/B1.epub", "0", "0",
                "", "", "0", "1", "1");
        table.add(context, "N1.epub", "", "a@b.com", "news", null, "N1", "/x/N1.epub", "0", "0",
                "", "", "0", "0", "1");

        assertEquals(Arrays.asList("B1.epub"), table.getNOBackupResourceId(context, "a@b.com", "1"));

        table.setUpload(context, "a@b.com", "B1.epub");

        assertEquals(Collections.emptyList(), table.getNOBackupResourceId(context, "a@b.com", "1"));
        assertEquals("1", table.isUploaded(context, "B1.epub", "a@b.com").get("uploaded"));
    }
}
