/*
 * Stand-in for the analytics SDK's MobclickAgent. The app only reports page starts, page ends,
 * crashes and asks for update checks; here those calls are logged and nothing is sent.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	/** Turns on crash reporting; here a crash is only logged, then handed on as before. */
	public static void onError(Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof CrashLogger) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(previous));
	}

	/** Update check: there is no update service here, so there is never an update. */
	public static void update(Context context) {
		Log.d(TAG, "update check skipped");
	}

	private static class CrashLogger implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		CrashLogger(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			Log.e(TAG, "crash in " + t.getName(), e);
			if (previous != null) {
				previous.uncaughtException(t, e);
			}
		}
	}
}
