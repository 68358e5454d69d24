/*
 * Reader action that opens BookmarksActivity through RunActivityAction from the reader activity.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowBookmarksAction extends RunActivityAction {
	ShowBookmarksAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader, BookmarksActivity.class);
	}
}
