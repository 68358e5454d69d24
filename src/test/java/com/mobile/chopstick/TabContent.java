package com.mobile.chopstick;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's part of a tab activity. Robolectric shadows TabActivity and TabHost: it keeps the tab
 * specs but starts no tab content. This does what the platform's LocalActivityManager does for the
 * current tab: starts its activity and puts that activity's window view into the tab content frame.
 */
public final class TabContent {

    private TabContent() {
    }

    public static Activity show(TabActivity tabs) {
        // Only the current tab is started, and the other tabs stay empty.
        TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(tabs.getTabHost())).getCurrentTabSpec();
        Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Unlike setup(), this skips visible(), so the child's decor view goes into the tab frame
        // below instead of a window of its own.
        Activity child = Robolectric.buildActivity(type, intent).create().start().postCreate(null)
                .resume().postResume().get();
        FrameLayout content = tabs.findViewById(android.R.id.tabcontent);
        // A previous tab's view is dropped so the frame holds only the current one.
        content.removeAllViews();
        content.addView(child.getWindow().getDecorView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ShadowActivityGroup) Shadow.extract(tabs)).setCurrentActivity(child);
        return child;
    }
}
