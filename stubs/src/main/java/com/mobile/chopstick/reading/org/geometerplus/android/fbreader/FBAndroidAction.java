package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBAction;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Stand-in for the reader engine's Android action base: an action that also knows the reading
 * screen.
 */
abstract class FBAndroidAction extends FBAction {
	protected final FBReader BaseActivity;

	FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(fbreader);
		BaseActivity = baseActivity;
	}
}
