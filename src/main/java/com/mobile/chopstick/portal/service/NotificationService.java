/*
 * Fetches the current user's new-follower and new-private-mail counts from the web service and
 * posts up to two status-bar notifications. onStart hands the work to a new thread so the network
 * call runs off the main thread. notification() reads the mail address and token from
 * SharedPreference, parses the reply, and for each positive count builds a pending intent into the
 * matching activity. The shown code never calls stopSelf.
 */
package com.mobile.chopstick.portal.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.PrivateMailsActivity;
import com.mobile.chopstick.portal.SimpleProfileActivity;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.WebServiceUtil;

public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Each start spawns its own thread, so overlapping starts fetch and post independently.
		new Thread() {
			@Override
			public void run() {
                notification();				
			}
		}.start();

	}
	
	private void notification() {
		int fans_num = 0;
		int mails_num = 0;
		
		final String mailId = SharedPreference.getMail(getApplicationContext());
		
		// The reply is expected as "fans|mails", and the pipe is escaped because split takes a
		// regular expression. For "3|0", fans_num becomes 3 and mails_num 0, so only the follower
		// notification is posted.
		final String[] infoStrings = WebServiceUtil.getNotificationLastestNumber(getApplicationContext(), 
				mailId, 
				SharedPreference.getUserToken(getApplicationContext())).split("\\|");
		
		// Any other number of parts leaves both counts at 0 and posts nothing. A part that isn't
		// an integer makes Integer.valueOf throw NumberFormatException on this worker thread.
		if(infoStrings.length == 2) {
			fans_num = Integer.valueOf(infoStrings[0]);
			mails_num = Integer.valueOf(infoStrings[1]);
		}
		
		// notify fans num
		if (fans_num > 0) {
			// Both mailId and toId carry the current user's address.
			Intent notifyIntent = new Intent(this, SimpleProfileActivity.class);
			notifyIntent.putExtra("mailId", mailId);
			notifyIntent.putExtra("toId", mailId);
			notifyIntent.putExtra("activityFlag", "fan");
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 is shared with the mail notification, but the target activities
			// differ, so the two pending intents stay separate. FLAG_UPDATE_CURRENT refreshes the
			// extras of one that already exists.
			PendingIntent appIntent = PendingIntent.getActivity(this, 0, 
					notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification myNoti = new Notification();
			myNoti.icon = R.drawable.alert;
			// Auto-cancel removes the notification when it is tapped, and DEFAULT_ALL adds the
			// default sound, vibration and lights.
			myNoti.flags |= Notification.FLAG_AUTO_CANCEL;
			myNoti.tickerText = String.format(getString(R.string.chopstick_notification_funs), fans_num);
			myNoti.defaults = Notification.DEFAULT_ALL;
			myNoti.extras.putCharSequence(Notification.EXTRA_TITLE, getString(R.string.app_name));
			myNoti.extras.putCharSequence(Notification.EXTRA_TEXT, String.format(getString(R.string.chopstick_notification_funs), fans_num));
			myNoti.contentIntent = appIntent;
			// Id 0 here and id 1 for mails let both notifications show at once, each replacing
			// only its own earlier post.
			myNotiManager.notify(0, myNoti);
		}
		
		// notify private mails num
		if (mails_num > 0) {
			Intent notifyIntent = new Intent(this, PrivateMailsActivity.class);
			notifyIntent.putExtra("mailId", mailId);
			notifyIntent.putExtra("toId", mailId);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent appIntent = PendingIntent.getActivity(this, 0, 
					notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification myNoti = new Notification();
			myNoti.icon = R.drawable.alert;
			myNoti.flags |= Notification.FLAG_AUTO_CANCEL;
			myNoti.tickerText = String.format(String.format(getString(R.string.chopstick_notification_privatemails), mails_num));
			myNoti.defaults = Notification.DEFAULT_ALL;
			myNoti.extras.putCharSequence(Notification.EXTRA_TITLE, getString(R.string.app_name));
			myNoti.extras.putCharSequence(Notification.EXTRA_TEXT, String.format(getString(R.string.chopstick_notification_privatemails), mails_num));
			myNoti.contentIntent = appIntent;
			myNotiManager.notify(1, myNoti);
		}
		
	}

}
