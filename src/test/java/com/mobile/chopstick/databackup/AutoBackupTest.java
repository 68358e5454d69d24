package com.mobile.chopstick.databackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts.People;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.data.ContactData;
import com.mobile.chopstick.databackup.data.MessageData;
import com.mobile.chopstick.databackup.service.PowerOnService;
import com.mobile.chopstick.databackup.util.TahoeUtil;
import com.mobile.chopstick.databackup.util.XmlUtil;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.reading.ReadingFixtures;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * Automatic backup: the alarm set on a backup screen, or set again after a reboot, uploads the
 * backup to the user's store when it fires.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {

	private Application app;
	private String storeUrl;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The prefix plus a time value gives every test its own store, so each folder starts empty
		// and the one-file wait in fetchOnly is meaningful.
		storeUrl = BackupFixture.newStore("auto");
		SharedPreference.setUserName(app, "小明");
	}

	@Test
	public void alarmSetOnContactScreenUploadsBackup() throws Exception {
		ContentValues person = new ContentValues();
		person.put(People.NAME, "李四");
		app.getContentResolver().insert(People.CONTENT_URI, person);
		// setup runs the full create-to-resume cycle, so the screen's views exist before they are
		// filled in.
		Activity screen = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.pwd)).setText(BackupRestoreTest.PWD);
		((RadioButton) screen.findViewById(R.id.repeat_of_day)).setChecked(true);
		// Clicking start with a password and daily repeat checked makes the screen schedule the
		// backup alarm that fireAlarm then takes.
		screen.findViewById(R.id.start).performClick();

		fireAlarm();
		// The parsed values land in ContactData's static lists, read back by the next line.
		XmlUtil.parseContactXmlFile(fetchOnly("contact"));

		assertEquals("李四", BackupRestoreTest.plain(ContactData.getName().get(0)));
		// The lists are static and outlive the test, so they are cleared so later tests do not see
		// this contact.
		ContactData.clearData();
	}

	@Test
	public void bootSetsMessageAlarmAgainAndItUploadsToTheMailsStore() throws Exception {
		ContentValues sms = new ContentValues();
		sms.put("type", "1");
		sms.put("address", "10086");
		sms.put("body", "流量提醒");
		// The date is epoch milliseconds as a string, as the SMS store keeps it.
		sms.put("date", "1700000000000");
		app.getContentResolver().insert(Uri.parse("content://sms"), sms);
		// These preferences stand in for a message screen's saved settings: auto backup on, at
		// 03:30, repeat mode 1, with the backup password.
		SharedPreference.setAutoBackup(app, SharedPreference.FLAG_MESSAGE, true);
		SharedPreference.setAutoBackupHour(app, SharedPreference.FLAG_MESSAGE, 3);
		SharedPreference.setAutoBackupMinute(app, SharedPreference.FLAG_MESSAGE, 30);
		SharedPreference.setAutoBackupRepeat(app, SharedPreference.FLAG_MESSAGE, 1);
		SharedPreference.setAutoBackupPwd(app, SharedPreference.FLAG_MESSAGE, BackupRestoreTest.PWD);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so it must be idled before the receiver's
		// service start can be seen.
		ShadowLooper.idleMainLooper();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PowerOnService.class.getName(), start.getComponent().getClassName());
		// startCommand with flags 0 and start id 1 runs the service, which must schedule the alarm
		// again from the preferences set above.
		Robolectric.buildService(PowerOnService.class, start).create().startCommand(0, 1);

		fireAlarm();
		XmlUtil.parseMessageXmlFile(fetchOnly("message"));

		assertEquals("流量提醒", BackupRestoreTest.plain(MessageData.getBody().get(0)));
		MessageData.clearData();
	}

	private void fireAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The shadow hands out the scheduled alarm, and sending its PendingIntent fires it at once
		// instead of waiting for 03:30 or the screen's time.
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		alarm.operation.send();
		// Idling runs what the fired intent posts on the main thread; the upload itself finishes
		// later, hence the wait in fetchOnly.
		ShadowLooper.idleMainLooper();
	}

	// waits for the one backup the alarm uploads and downloads it
	private String fetchOnly(String kind) throws Exception {
		// The ?t=json suffix asks the store for the folder listing rather than a file.
		String listUrl = storeUrl + "/" + kind + "/?t=json";
		// Polls until exactly one version is listed, because the upload runs off the test thread.
		ReadingFixtures.waitFor(() -> TahoeUtil.getFileList(listUrl).size() == 1);
		List<String> versions = TahoeUtil.getFileList(listUrl);
		// The download goes to the app's store path as kind plus .xml, for example contact.xml,
		// which the XmlUtil parsers then read.
		String path = CommonUtil.getStorePath(app) + kind + ".xml";
		TahoeUtil.getSpecificFile(storeUrl + "/" + kind + "/" + versions.get(0), path);
		return path;
	}
}
