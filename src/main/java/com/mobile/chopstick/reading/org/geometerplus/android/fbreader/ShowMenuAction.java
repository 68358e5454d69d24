/*
 * Reader action that opens the base reader activity's options menu when run.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowMenuAction extends FBAndroidAction {
	ShowMenuAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run() {
		BaseActivity.openOptionsMenu();
	}
}
