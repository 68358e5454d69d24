/*
 * Polls the server once a minute while the user is logged in. Each start posts a single poll
 * runnable on the main-thread handler. Each poll checks the login flag and stops the service if it
 * is off. Otherwise it starts a worker thread for the network calls and schedules the next poll.
 * The worker asks for a count and fetches the list only when the count is positive. It counts
 * entries not yet in ChopstickDB, stores the whole list, and posts one notification with that
 * count if the preference allows it.
 */
package com.mobile.chopstick.portal.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.ChopstickTabActivity;
import com.mobile.chopstick.portal.adapter.Footsie;
import com.mobile.chopstick.portal.database.ChopstickDB;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.util.List;

/**
 * 足迹(Footsie)服务: 登录后每分钟查询新足迹, 取回后存入 ChopstickDB, 有新的就通知.
 * 由 action com.mobile.chopstick.service.Footsie 启动 (ChopstickIndexActivity).
 */
public class FootsieService extends Service {
	/**
	 * Poll period in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	private static final long FOOTSIE_INTER = 60 * 1000;
	// Ids 0 and 1 are the fans and mails notifications of NotificationService.
	private static final int FOOTSIE_NOTIFICATION_ID = 2;

	/**
	 * Created with the service on the main thread, so poll runs there and hands the network calls
	 * to a worker.
	 */
	private Handler handler = new Handler();

	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (!SharedPreference.isHasLogin(getApplicationContext())) {
				stopSelf();
				return;
			}
			// The network calls run off the main thread.
			new Thread() {
				@Override
				public void run() {
					footsie();
				}
			}.start();
			// Rescheduled right after the worker starts, whatever the worker's outcome, so a
			// failing request does not stop the polling.
			handler.postDelayed(this, FOOTSIE_INTER);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps one pending poll when the service is started again. Without it,
		// each start would add another chain of polls.
		handler.removeCallbacks(poll);
		handler.post(poll);
		// START_STICKY asks the system to recreate the service after it is killed, and the next
		// onStartCommand restarts polling.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Ends the chain of polls. A worker thread already running still finishes.
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	/**
	 * Fetches the new footsies when the server counts any, stores them and notifies those not
	 * stored before.
	 */
	private void footsie() {
		Context context = getApplicationContext();
		String mailId = SharedPreference.getMail(context);
		String password = SharedPreference.getUserToken(context);
		int count;
		try {
			count = Integer.parseInt(WebServiceUtil.getFootsieCounts(context, mailId, password));
		} catch (NumberFormatException e) {
			// A count reply that does not parse as an int skips this round.
			return;
		}
		if (count <= 0) {
			return;
		}
		List<Footsie> footsieList = WebServiceUtil.getFootsieDatas(context, mailId, password);
		if (footsieList == null) {
			return;
		}
		ChopstickDB chopstickDB = ChopstickDB.getInstance(context);
		int newCount = 0;
		for (Footsie footsie : footsieList) {
			// Checked before the insert below, since after it every entry would be found and
			// newCount would be 0.
			if (chopstickDB.getFootsie(footsie.getFootsieID(), mailId) == null) {
				newCount++;
			}
		}
		chopstickDB.insertFootsieDatas(footsieList, mailId);
		if (newCount > 0 && SharedPreference.getFootsieNotification(context)) {
			notification(newCount);
		}
	}

	private void notification(int footsieNum) {
		Intent notifyIntent = new Intent(this, ChopstickTabActivity.class);
		notifyIntent.putExtra("DefTab", 1);
		// Required because a service has no activity task to start the screen into.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String text = String.format(getString(R.string.chopstick_notification_footsie), footsieNum);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.alert)
				.setTicker(text)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(appIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A fixed id replaces the previous footsie notification instead of stacking new ones.
		notificationManager.notify(FOOTSIE_NOTIFICATION_ID, notification);
	}
}
