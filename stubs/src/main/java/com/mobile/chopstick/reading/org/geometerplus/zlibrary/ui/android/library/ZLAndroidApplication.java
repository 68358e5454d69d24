package com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.SQLiteBooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLOption;

/**
 * Stand-in for the reader engine's Android Application: at start it opens the reader options and
 * the books database, so books can be registered before any reading screen has run.
 */
public class ZLAndroidApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ZLOption.init(this);
		new SQLiteBooksDatabase(this, "READER", true);
	}

	/** Whether the device has a connected network. */
	public static boolean hasConnection(Context context) {
		final ConnectivityManager manager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		final NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
