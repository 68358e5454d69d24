/*
 * Robolectric checks on the app's resources. They confirm that every listed layout inflates, that
 * views a screen only ever reveals start out hidden, and that a few roots and drawables have the
 * classes the code casts them to. All checks share one application context and an inflate helper
 * that passes no parent, so a root's own layout attributes are not applied, which none of these
 * checks depend on.
 */
package com.mobile.chopstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layouts the code inflates, and the resource rules its screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Each layout is reported by its resource entry name on failure, so adding a layout only needs
     * its id added here.
     */
    private static final int[] LAYOUTS = {
        R.layout.alert_editext, R.layout.browser, R.layout.callogbackup, R.layout.chopstick,
        R.layout.chopstick_index, R.layout.comment_item, R.layout.common_item, R.layout.common_list,
        R.layout.contactbackup, R.layout.data_recover, R.layout.data_version, R.layout.directory_item,
        R.layout.edit_userinfo, R.layout.endorse_detail, R.layout.endorse_item,
        R.layout.gridview_slidingdrawer, R.layout.header, R.layout.lastest_resource,
        R.layout.lightdialog, R.layout.list_footer, R.layout.login, R.layout.main_gridview_item,
        R.layout.main_tabs, R.layout.messagebackup, R.layout.new_user_item,
        R.layout.privatemail_detail_item_my, R.layout.privatemail_detail_item_others,
        R.layout.privatemail_item, R.layout.rank_resource_item, R.layout.resource_item,
        R.layout.search, R.layout.search_auto_item, R.layout.search_resource_item,
        R.layout.search_user_item, R.layout.select_share_item, R.layout.select_share_list,
        R.layout.share_file, R.layout.show_endorse, R.layout.sliding_gridview_item, R.layout.splash,
        R.layout.styledialog, R.layout.transparent_endorse_item, R.layout.transparent_endorse_list,
        R.layout.user_info, R.layout.write_endorse, R.layout.zoomdialog,
    };

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * With a null parent the root gets no layout params, which is enough to test inflation and the
     * visibility of children.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void everyLayoutInflates() {
        for (int layout : LAYOUTS) {
            // Inflation errors throw from inflate and fail the test; the entry name is the
            // assertion message so the failing layout is named.
            assertTrue(context.getResources().getResourceEntryName(layout), inflate(layout) != null);
        }
    }

    /** Views the code only ever makes VISIBLE must start hidden. */
    @Test
    public void viewsOnlyEverShownStartHidden() {
        hidden(R.layout.common_list, R.id.common_input, R.id.ibtnBack, R.id.ibtnSearch,
                R.id.refresh_progressBar);
        hidden(R.layout.chopstick_index, R.id.ibtnBack, R.id.ibtnPortrait);
        hidden(R.layout.user_info, R.id.mail, R.id.tvPhoneNumber);
        hidden(R.layout.main_gridview_item, R.id.counted_image_counter_bg);
        hidden(R.layout.list_footer, R.id.more_progressBar);
        hidden(R.layout.select_share_list, R.id.llBottom, R.id.top_bar,
                R.id.progress_fresh_notification, R.id.refresh_progressBar);
        hidden(R.layout.share_file, R.id.llBottom);
        hidden(R.layout.callogbackup, R.id.backupset);
        hidden(R.layout.contactbackup, R.id.backupset);
        hidden(R.layout.messagebackup, R.id.backupset);
    }

    /**
     * Accepts INVISIBLE or GONE, anything but VISIBLE. An id absent from the layout makes
     * findViewById return null, and the test then fails with a NullPointerException rather than
     * passing.
     */
    private void hidden(int layout, int... ids) {
        View root = inflate(layout);
        for (int id : ids) {
            assertNotEquals(context.getResources().getResourceEntryName(id), View.VISIBLE,
                    root.findViewById(id).getVisibility());
        }
    }

    @Test
    public void rootsAndDrawablesHaveTheTypesTheCodeCasts() {
        // The background style dialog's layout must have a GridView as its root.
        assertTrue(inflate(R.layout.styledialog) instanceof GridView);
        // ArrayAdapter given only an item layout needs that layout's root to be a TextView, or
        // getView throws; the test also checks that the item's text is bound.
        ArrayAdapter<String> history =
                new ArrayAdapter<String>(context, R.layout.search_auto_item, Arrays.asList("筷子"));
        assertEquals("筷子", ((TextView) history.getView(0, null, null)).getText().toString());
        // progress_round must be an AnimationDrawable for the code that casts it.
        assertTrue(context.getResources().getDrawable(R.drawable.progress_round) instanceof AnimationDrawable);
    }
}
