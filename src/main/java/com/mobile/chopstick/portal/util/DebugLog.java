package com.mobile.chopstick.portal.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with one fixed tag. DEBUG switches the debug and info
 * output off for a release build; errors are always logged.
 */
public final class DebugLog {

	public static final String TAG = "chopstick";
	/**
	 * Public and writable, so it can be switched at run time. e ignores it.
	 */
	public static boolean DEBUG = true;

	private DebugLog() {
	}

	public static void d(String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into "null".
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
