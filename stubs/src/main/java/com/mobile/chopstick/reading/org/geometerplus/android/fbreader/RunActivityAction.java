package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Intent;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Stand-in for the reader engine's action that opens another screen from the reader.
 */
class RunActivityAction extends FBAndroidAction {
	private final Class<? extends Activity> myActivityClass;

	RunActivityAction(FBReader baseActivity, FBReaderApp fbreader, Class<? extends Activity> activityClass) {
		super(baseActivity, fbreader);
		myActivityClass = activityClass;
	}

	@Override
	protected void run() {
		BaseActivity.startActivity(new Intent(BaseActivity.getApplicationContext(), myActivityClass));
	}
}
