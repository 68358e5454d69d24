/*
 * Action that opens ShowEndorseActivity for the annotation id held in the static field
 * ZLAndroidWidget.endorseId, so that field must be set before run is called.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class ChooseMarkAction extends FBAndroidAction{
	ChooseMarkAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run() {
		//获取批注id
		String endorseId=ZLAndroidWidget.endorseId;
		//打开新activity
		ShowEndorseActivity.show(BaseActivity, endorseId);
	}
}
