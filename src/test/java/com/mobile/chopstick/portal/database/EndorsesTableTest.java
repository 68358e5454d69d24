/*
 * Tests EndorsesTable queries on Robolectric's application database: filtering by user and book
 * with the newest first, picking the endorsements inside a paragraph and sequence scope, and the
 * empty item returned for an unknown id.
 */
package com.mobile.chopstick.portal.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mobile.chopstick.portal.adapter.EndorseItem;
import com.mobile.chopstick.portal.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndorsesTableTest {

    /**
     * Fills only the fields these tests vary: the mail goes in twice, paragraph is 3 and sequence
     * is 7, and the id is repeated in the text and the note so rows can be told apart.
     */
    private static void add(Context context, String id, String mail, String uuid, String time) {
        new EndorsesTable().add(context, id, mail, mail, "me", "", uuid, "book", "txt " + id,
                "note " + id, time, "0", 3, 7, "1");
    }

    @Test
    public void aBooksEndorsementsComeNewestFirstForItsUser() {
        Context context = RuntimeEnvironment.getApplication();
        // 9 Sep 2001 and 10 Oct 2001: the later one must sort first although "9" > "1".
        add(context, "old", "a@b.com", "U1", CommonUtil.formatLongTime("1000000000000"));
        add(context, "new", "a@b.com", "U1", CommonUtil.formatLongTime("1002700000000"));
        add(context, "other", "c@d.com", "U1", CommonUtil.getNow());

        List<EndorseItem> list = new EndorsesTable().getResourceEndorses(context, "a@b.com", "U1");

        assertEquals(2, list.size());
        assertEquals("new", list.get(0).getEndorseId());
        assertEquals("old", list.get(1).getEndorseId());
        // Paragraph and sequence come back as strings; parsing them checks that the stored 3 and 7
        // survive.
        assertEquals(3, Integer.valueOf(list.get(0).getParagraph()).intValue());
        assertEquals(7, Integer.valueOf(list.get(0).getSequence()).intValue());
    }

    @Test
    public void aSelectionWithinOneParagraphTakesOnlyItsSequences() {
        Context context = RuntimeEnvironment.getApplication();
        for (int sequence : new int[] { 2, 5, 9 }) {
            new EndorsesTable().add(context, "s" + sequence, "a@b.com", "a@b.com", "me", "", "U2", "book", "txt",
                    "note", CommonUtil.getNow(), "0", 3, sequence, "1");
        }

        // All three rows sit in paragraph 3, and of the sequences 2, 5 and 9 only 5 falls inside
        // the requested scope, so s5 is the single hit.
        List<HashMap<String, String>> found = new EndorsesTable().getScopeEndorse(context, "a@b.com", "U2", 3, 4, 3, 6);

        assertEquals(1, found.size());
        assertEquals("s5", found.get(0).get(EndorsesTable.FIELD_ENDORSEID));
    }

    @Test
    public void anUnknownEndorsementGivesAnEmptyItem() {
        Context context = RuntimeEnvironment.getApplication();
        // For an id that was never added, getEndorse returns an item rather than null, and its
        // mail is empty.
        EndorseItem item = new EndorsesTable().getEndorse(context, "missing");
        // ShowEndorseActivity compares the mail of what it gets without a null check.
        assertEquals("", item.getMail());
    }
}
