/*
 * Schedules repeating wake-up alarms that deliver backup settings for contacts, messages and the
 * call log. When the service starts, onStart reads each category's auto-backup flag from
 * SharedPreference. For each enabled category it builds an upload URL from the stored prefix URL,
 * the rootCap that userTable.getrootCap returns for the saved mail, and a category path. It passes
 * the category's broadcast action, password and URL to the daily, weekly or 30-day scheduler
 * chosen by the repeat setting. Each scheduler registers a package-only broadcast with
 * AlarmManager, first firing at the next hour:minute from getTime.
 */
package com.mobile.chopstick.databackup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;

import java.util.Date;

public class PowerOnService extends Service {

	/**
	 * Assigned at the start of onStart, before any scheduler uses it.
	 */
	private AlarmManager alarms;
	/**
	 * The three flags are read again from SharedPreference on every start and are only used inside
	 * onStart.
	 */
	private boolean contactIsSet = false;
	private boolean messageIsSet = false;
	private boolean callogIsSet = false;
	private UserTable userTable;

	@Override
	public void onStart(Intent intent, int startId) {
		alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		contactIsSet = SharedPreference.isAutoBackup(getApplicationContext(), SharedPreference.FLAG_CONTACT);
		messageIsSet = SharedPreference.isAutoBackup(getApplicationContext(), SharedPreference.FLAG_MESSAGE);
		callogIsSet = SharedPreference.isAutoBackup(getApplicationContext(), SharedPreference.FLAG_CALLOG);
		// One instance serves the rootCap lookups of all three blocks below.
		userTable = new UserTable();
		// 闹钟
		if (contactIsSet) {
			int hour = SharedPreference.getAutoBackupHour(getApplicationContext(), SharedPreference.FLAG_CONTACT);
			int minute = SharedPreference.getAutoBackupMinute(getApplicationContext(), SharedPreference.FLAG_CONTACT);
			int repeat = SharedPreference.getAutoBackupRepeat(getApplicationContext(), SharedPreference.FLAG_CONTACT);
			String pwdOut = SharedPreference.getAutoBackupPwd(getApplicationContext(), SharedPreference.FLAG_CONTACT);
			String mailId = SharedPreference.getMail(getApplicationContext());
			String rootCap = userTable.getrootCap(getApplicationContext(), mailId);
			String url = SharedPreference.getPreUrl(getApplicationContext());
			// The parts are joined with no separator added; for example, prefix "P/" and rootCap
			// "R" give "P/R/contact/?t=upload&mutable=true".
			String urlOut = url + rootCap + "/contact/?t=upload&mutable=true";
			// Repeat 0, 1 and 2 select a daily, weekly or 30-day interval; any other value
			// schedules no alarm for this category.
			if (repeat == 0) {
				repeatOfDay("com.cloud.contact.receive.REPEAT_OF_TIME", pwdOut, urlOut, hour, minute);
			}
			if (repeat == 1) {
				repeatOfWeek("com.cloud.contact.receive.REPEAT_OF_TIME", pwdOut, urlOut, hour, minute);
			}
			if (repeat == 2) {
				repeatOfMonth("com.cloud.contact.receive.REPEAT_OF_TIME", pwdOut, urlOut, hour, minute);
			}
		}
		// 闹钟
		if (messageIsSet) {
			int hour = SharedPreference.getAutoBackupHour(getApplicationContext(), SharedPreference.FLAG_MESSAGE);
			int minute = SharedPreference.getAutoBackupMinute(getApplicationContext(), SharedPreference.FLAG_MESSAGE);
			int repeat = SharedPreference.getAutoBackupRepeat(getApplicationContext(), SharedPreference.FLAG_MESSAGE);
			String pwdOut = SharedPreference.getAutoBackupPwd(getApplicationContext(), SharedPreference.FLAG_MESSAGE);
			String mailId = SharedPreference.getMail(getApplicationContext());
			String rootCap = userTable.getrootCap(getApplicationContext(), mailId);
			String url = SharedPreference.getPreUrl(getApplicationContext());
			// Built the same way as the contact URL, but with the /message/ path and its own
			// broadcast action, so its alarm is kept apart from the contact alarm.
			String urlOut = url + rootCap + "/message/?t=upload&mutable=true";
			if (repeat == 0) {
				repeatOfDay("com.cloud.message.receive.REPEAT_OF_TIME", pwdOut, urlOut, hour, minute);
			}
			if (repeat == 1) {
				repeatOfWeek("com.cloud.message.receive.REPEAT_OF_TIME", pwdOut, urlOut, hour, minute);
			}
			if (repeat == 2) {
				repeatOfMonth("com.cloud.message.receive.REPEAT_OF_TIME", pwdOut, urlOut, hour, minute);
			}
		}
		// 闹钟
		if (callogIsSet) {
			int hour = SharedPreference.getAutoBackupHour(getApplicationContext(), SharedPreference.FLAG_CALLOG);
			int minute = SharedPreference.getAutoBackupMinute(getApplicationContext(), SharedPreference.FLAG_CALLOG);
			int repeat = SharedPreference.getAutoBackupRepeat(getApplicationContext(), SharedPreference.FLAG_CALLOG);
			String pwdOut = SharedPreference.getAutoBackupPwd(getApplicationContext(), SharedPreference.FLAG_CALLOG);
			String mailId = SharedPreference.getMail(getApplicationContext());
			String rootCap = userTable.getrootCap(getApplicationContext(), mailId);
			String url = SharedPreference.getPreUrl(getApplicationContext());
			// Same construction again, with the /callog/ path and the call-log action.
			String urlOut = url + rootCap + "/callog/?t=upload&mutable=true";
			if (repeat == 0) {
				repeatOfDay("com.cloud.callog.receive.REPEAT_OF_TIME", pwdOut, urlOut, hour, minute);
			}
			if (repeat == 1) {
				repeatOfWeek("com.cloud.callog.receive.REPEAT_OF_TIME", pwdOut, urlOut, hour, minute);
			}
			if (repeat == 2) {
				repeatOfMonth("com.cloud.callog.receive.REPEAT_OF_TIME", pwdOut, urlOut, hour, minute);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// With a null binder the service can only be started, not bound.
		return null;
	}

	/**
	 * The alarm broadcast goes to this package only and carries the password and upload URL as the
	 * extras "pwdOut" and "urlOut".
	 */
	private void repeatOfDay(String receive, String pwdOut, String urlOut, int hour, int minute) {
		Intent intent = new Intent(receive);
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", pwdOut);
		intent.putExtra("urlOut", urlOut);
		// All schedulers use request code 0 and flags 0. The PendingIntents of the three
		// categories still differ, because each category passes its own action string.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		// setRepeating cancels any alarm already set for an equal PendingIntent, so starting the
		// service again reschedules each category instead of adding a second alarm.
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, getTime(hour, minute), getIntervalDay(), pendingIntent);
	}

	private void repeatOfWeek(String receive, String pwdOut, String urlOut, int hour, int minute) {
		Intent intent = new Intent(receive);
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", pwdOut);
		intent.putExtra("urlOut", urlOut);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, getTime(hour, minute), getIntervalWeek(), pendingIntent);
	}

	private void repeatOfMonth(String receive, String pwdOut, String urlOut, int hour, int minute) {
		Intent intent = new Intent(receive);
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", pwdOut);
		intent.putExtra("urlOut", urlOut);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, getTime(hour, minute), getIntervalMonth(), pendingIntent);
	}

	/**
	 * Returns the next local wall-clock time at hour:minute with the seconds cleared. For example,
	 * at 10:20:30 with 9:00, now minus 1 h 20 min 30 s is 09:00:00 today, which has passed (and
	 * AlarmManager would fire it right away), so the result is 09:00:00 tomorrow.
	 */
	private long getTime(int hour, int minute) {
		Date dateNow = new Date();
		// The offsets may be negative; for example, hour 8 at 10:xx gives -2, which moves the
		// result before now.
		long hours = (hour - dateNow.getHours());
		long min = (minute - dateNow.getMinutes());
		long second = (dateNow.getSeconds());
		// The current seconds are subtracted, but the milliseconds part of now stays in the
		// result.
		long date = (dateNow.getTime() + (hours * 60 + min) * 60 * 1000) - second * 1000;
		// The computed time falls on the current date, so adding one day moves a past time to
		// tomorrow, after now.
		return date < dateNow.getTime() ? date + getIntervalDay() : date;
	}

	private long getIntervalDay() {
		// Gives 86,400,000 ms, which fits in an int, as does the weekly value of 604,800,000.
		return 24 * 60 * 60 * 1000;
	}

	private long getIntervalWeek() {
		return 7 * 24 * 60 * 60 * 1000;
	}

	private long getIntervalMonth() {
		// The L makes the product a long: 30 days are 2,592,000,000 ms, more than an int can hold.
		return 30L * 24 * 60 * 60 * 1000;
	}
}
