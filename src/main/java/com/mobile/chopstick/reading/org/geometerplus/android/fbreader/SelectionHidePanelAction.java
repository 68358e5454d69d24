/*
 * Hides the reader's selection panel through the owning FBReader activity when the action runs.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

class SelectionHidePanelAction extends FBAndroidAction {	
	SelectionHidePanelAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	protected void run() {
		BaseActivity.hideSelectionPanel();
	}	
}
