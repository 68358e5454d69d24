package com.mobile.chopstick.reading.org.geometerplus.android.fbreader.network;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.resources.ZLResource;

/**
 * Stand-in for the reader engine's online catalogue browser: no catalogue is reachable here, so
 * it says so.
 */
public class NetworkTopLevelActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(ZLResource.resource("networkLibrary").getResource("unavailable").getValue());
		setContentView(text);
	}
}
