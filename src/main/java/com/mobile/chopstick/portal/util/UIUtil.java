package com.mobile.chopstick.portal.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of string resources.
 */
public final class UIUtil {

	private UIUtil() {
	}

	/**
	 * A short toast of the string resource.
	 */
	public static void showToast(Context context, int resId) {
		showToast(context, resId, false);
	}

	/**
	 * longTime picks a long toast; false gives a short one.
	 */
	public static void showToast(Context context, int resId, boolean longTime) {
		// Toast needs a thread with a Looper, so call this from the main thread.
		Toast.makeText(context, resId, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * A short toast of the format string resource filled with args.
	 */
	public static void showFormattedToast(Context context, int resId, Object... args) {
		// args fill the resource's format specifiers as String.format would, and extra args are
		// ignored.
		Toast.makeText(context, context.getString(resId, args), Toast.LENGTH_SHORT).show();
	}
}
