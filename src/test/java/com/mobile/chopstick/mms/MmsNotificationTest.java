package com.mobile.chopstick.mms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mobile.chopstick.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.device.DeviceStandIns;

/**
 * A WAP push starts the MMS watcher; a newspaper MMS (sender 1065...) arriving in the inbox then
 * posts one notification, and further MMS post none.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsNotificationTest {

	@Test
	public void newspaperMmsAfterWapPushPostsOneNotification() {
		DeviceStandIns.register();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
				.setType("application/vnd.wap.mms-message"));
		ShadowLooper.idleMainLooper();
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MMSNotificationService.class, start).create().startCommand(0, 1);

		receiveMms(app, "10657500123", "早报");
		receiveMms(app, "10657500123", "晚报");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(String.format(app.getString(R.string.chopstick_notification_papers), 1),
				posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	private static void receiveMms(Context context, String sender, String subject) {
		ContentValues pdu = new ContentValues();
		pdu.put("sub", subject);
		pdu.put("date", System.currentTimeMillis());
		Uri mms = context.getContentResolver().insert(Uri.parse("content://mms/inbox"), pdu);
		ContentValues addr = new ContentValues();
		addr.put("address", sender);
		addr.put("type", 137);
		context.getContentResolver().insert(Uri.parse(mms + "/addr"), addr);
		ShadowLooper.idleMainLooper();
	}
}
