/*
 * Activity whose whole screen is a SimpleContainer built on itself, shown without a title bar.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BookmarkEditActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SimpleContainer container = new SimpleContainer(this);
        setContentView(container);
    }
}
