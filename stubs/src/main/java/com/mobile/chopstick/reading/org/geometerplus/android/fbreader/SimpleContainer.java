package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the reader engine's simple container view: a vertical box for the views placed
 * in it.
 */
public class SimpleContainer extends LinearLayout {
	public SimpleContainer(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
}
