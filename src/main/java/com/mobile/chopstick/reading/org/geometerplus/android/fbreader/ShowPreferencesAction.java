/*
 * Reader action that opens PreferenceActivity for a result with request code 1, so the reader
 * activity can tell this result apart when the screen returns.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.content.Intent;

import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.preferences.PreferenceActivity;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowPreferencesAction extends FBAndroidAction {
	ShowPreferencesAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run() {
		BaseActivity.startActivityForResult(
				new Intent(BaseActivity.getApplicationContext(), PreferenceActivity.class),
				1
		);
	}
}
