/*
 * Stand-in for the feedback SDK's UMFeedbackService. There is no feedback service here: opening
 * the feedback screen and turning on reply notifications are logged, and no reply ever comes.
 */
package com.feedback;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

	private static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Context context) {
		Log.d(TAG, "feedback screen requested; no feedback service");
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d(TAG, "reply notification as " + type + "; no feedback service");
	}
}
