/*
 * Drives the backup screens under Robolectric as a user would, logging in through the fixture and
 * then tapping menu rows and buttons. Each check reads what the screens leave behind: started
 * activities, toasts, stored children of each kind, and the shadow alarm manager. Every test
 * except the menu test logs in first, because the menu test checks the refusal shown before login.
 * The schedule helper fills the automatic-backup form at a fixed time and password. alarmFor then
 * finds the resulting alarm by its intent's action, so the tests can read the urlOut and pwdOut
 * extras each screen put into the alarm's PendingIntent.
 */
package com.mobile.chopstick.databackup;

import static com.mobile.chopstick.databackup.BackupFixture.click;
import static com.mobile.chopstick.databackup.BackupFixture.context;
import static com.mobile.chopstick.databackup.BackupFixture.loginNewUser;
import static com.mobile.chopstick.databackup.BackupFixture.manualBackupNoWait;
import static com.mobile.chopstick.databackup.BackupFixture.next;
import static com.mobile.chopstick.databackup.BackupFixture.storageDir;
import static com.mobile.chopstick.databackup.BackupFixture.storedChildren;
import static com.mobile.chopstick.databackup.BackupFixture.tapRow;
import static com.mobile.chopstick.databackup.BackupFixture.tick;
import static com.mobile.chopstick.reading.ReadingFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.data.MessageData;
import com.mobile.chopstick.databackup.service.PowerOnService;
import com.mobile.chopstick.databackup.util.MessageDataUtil;
import com.mobile.chopstick.portal.IndexProfileActivity;
import com.mobile.chopstick.portal.LoginActivity;
import com.mobile.chopstick.portal.SyncActivity;
import com.mobile.chopstick.portal.database.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The backup jobs as a user runs them, logged in through the login screen (its answer gives the
 * storage prefix and root cap): the menu, the refusals, a backup left running and the automatic
 * backup's alarm (BackupRestoreTest and AutoBackupTest cover the backups, their restores and an
 * alarm's upload).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

	/**
	 * One day in milliseconds. The L suffix makes every product long, so 30 * DAY (2,592,000,000)
	 * does not overflow int; the tests expect it as the monthly interval and 7 * DAY as the weekly
	 * one.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void menuAsksForLoginThenTheProfilesSafeRowLeadsToEachKind() throws Exception {
		DataBackupMainActivity menu = Robolectric.buildActivity(DataBackupMainActivity.class).setup().get();
		// One row per kind, in the order the screens array checks below: contact, message, call
		// log.
		assertEquals(3, ((android.widget.ListView) menu.findViewById(R.id.lv_data)).getAdapter().getCount());

		// Before login a row does not open its backup screen; it sends the user to LoginActivity
		// with the no-login toast.
		tapRow(menu, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(context().getString(R.string.backup_toast_no_login), ShadowToast.getTextOfLatestToast());

		// After login the menu is reached the way a user gets there: the profile's safe button,
		// then the first row of the sync screen.
		loginNewUser();
		IndexProfileActivity profile = Robolectric.buildActivity(IndexProfileActivity.class).setup().get();
		click(profile, R.id.safe);
		SyncActivity sync = next(profile, SyncActivity.class);
		tapRow(sync, 0);
		menu = next(sync, DataBackupMainActivity.class);
		Class<?>[] screens = { ContactBackupActivity.class, MessageBackupActivity.class, CallogBackupActivity.class };
		// Row i must start screens[i], which fixes the menu order.
		for (int i = 0; i < 3; i++) {
			tapRow(menu, i);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backupRefusesEmptyOrShortPasswordAndNoSource() throws Exception {
		loginNewUser();
		ContactBackupActivity contact = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
		// A password of blanks alone gets the empty-password toast. The two-character "ab" then
		// gets the too-short toast, so "abc" is the shortest password that reaches the source
		// check below.
		manualBackupNoWait(contact, "  ");
		assertEquals(context().getString(R.string.contactout_pwd_empty), ShadowToast.getTextOfLatestToast());
		manualBackupNoWait(contact, "ab");
		assertEquals(context().getString(R.string.backup_pwd_less_three), ShadowToast.getTextOfLatestToast());

		// With a valid password but no box ticked, the message and call-log screens refuse with
		// the empty-source toast.
		MessageBackupActivity message = Robolectric.buildActivity(MessageBackupActivity.class).setup().get();
		manualBackupNoWait(message, "abc");
		assertEquals(context().getString(R.string.message_toast_datasourceempty), ShadowToast.getTextOfLatestToast());
		CallogBackupActivity callog = Robolectric.buildActivity(CallogBackupActivity.class).setup().get();
		manualBackupNoWait(callog, "abc");
		assertEquals(context().getString(R.string.message_toast_datasourceempty), ShadowToast.getTextOfLatestToast());

		// The sleep and idle give any worker a press might have started time to finish, so that
		// the zero total of stored children is meaningful.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(0, storedChildren("contact").length() + storedChildren("message").length()
				+ storedChildren("callog").length());
	}

	@Test
	public void monthlyAutomaticBackupIsSetAndCancelled() throws Exception {
		loginNewUser();
		ContactBackupActivity screen = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
		schedule(screen, R.id.btn_contact_auto, R.id.repeat_of_month);
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The month option schedules a 30-day repeat.
		assertEquals(30 * DAY, alarm.getIntervalMs());
		// The alarm's intent carries the upload URL, built from the kind's storage directory with
		// the upload query appended.
		assertEquals(storageDir("contact") + "?t=upload&mutable=true",
				shadowOf(alarm.operation).getSavedIntent().getStringExtra("urlOut"));
		assertTrue(SharedPreference.isAutoBackup(context(), SharedPreference.FLAG_CONTACT));
		// While an automatic backup is set, start is disabled. Cancel must undo all three effects:
		// remove the alarm, clear the preference flag and enable start again.
		assertFalse(screen.findViewById(R.id.start).isEnabled());

		click(screen, R.id.cancel);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertFalse(SharedPreference.isAutoBackup(context(), SharedPreference.FLAG_CONTACT));
		assertTrue(screen.findViewById(R.id.start).isEnabled());
	}

	@Test
	public void setAgainAfterCancelTheAlarmCarriesTheNewPassword() throws Exception {
		loginNewUser();
		Activity[] screens = { Robolectric.buildActivity(ContactBackupActivity.class).setup().get(),
				Robolectric.buildActivity(MessageBackupActivity.class).setup().get(),
				Robolectric.buildActivity(CallogBackupActivity.class).setup().get() };
		int[] tabs = { R.id.btn_contact_auto, R.id.btn_message_auto, R.id.btn_callog_auto };
		String[] kinds = { "contact", "message", "callog" };
		// For each kind: set a daily backup, cancel it, then set a weekly one with a new password.
		// The alarm found for the kind's action must carry "auto2", so the first setting's extras
		// do not survive the cancel.
		for (int i = 0; i < 3; i++) {
			Activity screen = screens[i];
			schedule(screen, tabs[i], R.id.repeat_of_day);
			click(screen, R.id.cancel);
			((RadioButton) screen.findViewById(R.id.repeat_of_week)).setChecked(true);
			((EditText) screen.findViewById(R.id.pwd)).setText("auto2");
			click(screen, R.id.start);
			Intent sent = shadowOf(alarmFor("com.cloud." + kinds[i] + ".receive.REPEAT_OF_TIME").operation).getSavedIntent();
			assertEquals("auto2", sent.getStringExtra("pwdOut"));
		}
	}

	@Test
	public void messageBackupLeftRunningShowsNoDialogAndAllowsNoSecond() throws Exception {
		loginNewUser();
		// Seeds one message record so the ticked receive box has something to back up.
		new MessageDataUtil().messageBackup(context(), "1", "10086", "hi", "1700000000000");
		MessageBackupActivity screen = Robolectric.buildActivity(MessageBackupActivity.class).setup().get();
		tick(screen, R.id.receive);
		manualBackupNoWait(screen, "abc");
		// Cancelling the progress dialog does not stop the backup, and the out button stays
		// disabled, so no second backup can start.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertFalse(screen.findViewById(R.id.out).isEnabled());

		click(screen, R.id.ibtnBack);
		// Waits until the single version is stored and the worker has emptied MessageData after
		// the screen was left with back. After that the latest dialog is still the progress
		// dialog, meaning no result dialog was shown.
		waitFor(() -> storedChildren("message").length() == 1 && MessageData.getCount() == 0);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void rebootReArmsTheSetAlarms() throws Exception {
		loginNewUser();
		schedule(Robolectric.buildActivity(ContactBackupActivity.class).setup().get(), R.id.btn_contact_auto,
				R.id.repeat_of_month);
		schedule(Robolectric.buildActivity(CallogBackupActivity.class).setup().get(), R.id.btn_callog_auto,
				R.id.repeat_of_week);
		// the reboot loses the alarms
		AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		// Cancelling each alarm by its PendingIntent empties the shadow's list, which is what a
		// reboot leaves.
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			am.cancel(a.operation);
		}
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// The boot broadcast only records a service start. The test checks that the start targets
		// PowerOnService and then runs the service by hand.
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PowerOnService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(PowerOnService.class, start).create().startCommand(0, 1);

		String[] kinds = { "contact", "callog" };
		long[] intervals = { 30 * DAY, 7 * DAY };
		// Each kind set before the reboot is armed again with its own interval, the same upload
		// URL and the "auto1" password from schedule.
		for (int i = 0; i < 2; i++) {
			ScheduledAlarm a = alarmFor("com.cloud." + kinds[i] + ".receive.REPEAT_OF_TIME");
			assertEquals(intervals[i], a.getIntervalMs());
			Intent sent = shadowOf(a.operation).getSavedIntent();
			assertEquals(storageDir(kinds[i]) + "?t=upload&mutable=true", sent.getStringExtra("urlOut"));
			assertEquals("auto1", sent.getStringExtra("pwdOut"));
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Sets the automatic backup at 03:30 with the given repeat and the password "auto1". */
	private static void schedule(Activity screen, int autoTab, int repeat) {
		// Opens the automatic tab before filling the time, repeat and password.
		click(screen, autoTab);
		TimePicker time = (TimePicker) screen.findViewById(R.id.timePkr);
		time.setCurrentHour(3);
		time.setCurrentMinute(30);
		((RadioButton) screen.findViewById(repeat)).setChecked(true);
		((EditText) screen.findViewById(R.id.pwd)).setText("auto1");
		click(screen, R.id.start);
		// The contact screen's set-success string is expected on every screen, the message and
		// call-log screens included.
		assertEquals(context().getString(R.string.contactset_setsucc), ShadowToast.getTextOfLatestToast());
	}

	private static org.robolectric.shadows.ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Returns the first scheduled alarm whose saved intent has the action, or fails the test with
	 * the action named.
	 */
	private static ScheduledAlarm alarmFor(String action) {
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		throw new AssertionError("no alarm for " + action);
	}
}
