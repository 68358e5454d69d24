package com.mobile.chopstick.reading.org.geometerplus.android.util;

import android.content.Context;
import android.widget.Toast;

public final class UIUtil {
	private UIUtil() {
	}

	/** Shows the message as a short toast. */
	public static void showMessageText(Context context, String message) {
		// Call this on a thread with a Looper, such as the main thread.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
