/*
 * Reader action that opens NetworkTopLevelActivity through RunActivityAction, with the reader
 * activity as the starting point.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.network.NetworkTopLevelActivity;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowNetworkLibraryAction extends RunActivityAction {
	ShowNetworkLibraryAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader, NetworkTopLevelActivity.class);
	}
}
