/*
 * Round-trips each kind of record: it seeds Robolectric's content providers, presses the backup
 * screen's button and waits for the result dialog. It then restores through DataRecoverActivity,
 * first with a wrong password and then with the right one. Before the real restore,
 * restoreOnScreen downloads the stored version with TahoeUtil and checks that no seeded number or
 * name appears in plain text. setUp gives each test a fresh store, and storeUrl is used to list
 * each kind's versions, so a test may make only one backup per kind. The wait helper treats a
 * shown result dialog plus zero static counts in ContactData, MessageData and CallogData as a
 * finished worker.
 */
package com.mobile.chopstick.databackup;

import static com.mobile.chopstick.reading.ReadingFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.data.CallogData;
import com.mobile.chopstick.databackup.data.CallogDataInfo;
import com.mobile.chopstick.databackup.data.ContactData;
import com.mobile.chopstick.databackup.data.ContactDataInfo;
import com.mobile.chopstick.databackup.data.MessageData;
import com.mobile.chopstick.databackup.data.MessageDataInfo;
import com.mobile.chopstick.databackup.util.TahoeUtil;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.datarecover.DataRecoverActivity;
import com.mobile.chopstick.datarecover.DataVersionActivity;
import com.mobile.chopstick.portal.util.CommonUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * A contact, SMS and call-log backup made on the backup screens is stored encrypted on the
 * storage stand-in, and restoring it on the restore screen brings the records back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	/**
	 * One password for every backup and restore. restoreWithWrongPassword appends "x" to get a
	 * password that must be refused.
	 */
	static final String PWD = "secret";
	private Application app;
	private String storeUrl;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A new store per test keeps versions from earlier tests out of the single-version check.
		storeUrl = BackupFixture.newStore("backup");
	}

	@Test
	public void contactSurvivesBackupAndWipingRestore() throws Exception {
		ContentValues person = new ContentValues();
		person.put(People.NAME, "张三");
		Uri uri = app.getContentResolver().insert(People.CONTENT_URI, person);
		addPhone(uri, Phones.TYPE_MOBILE, "13800000001");
		addPhone(uri, Phones.TYPE_HOME, "01088880000");
		// Snapshot taken before backup, for comparison after each restore.
		List<String> before = new ContactDataInfo(app).getContactDataString();

		backUpOnScreen(ContactBackupActivity.class);
		assertEquals(app.getString(R.string.contactout_alert_body),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The wrong password leaves the contacts untouched even with the delete method chosen, so
		// a refused restore wipes nothing.
		restoreWithWrongPassword(DataVersionActivity.CONTACT_ACTIVITY, R.id.dele_method);
		assertEquals(before, new ContactDataInfo(app).getContactDataString());
		restoreOnScreen(DataVersionActivity.CONTACT_ACTIVITY, R.id.dele_method);

		// A contact's string joins its name and its phones in insertion order, mobile then home,
		// into one entry.
		assertEquals(Arrays.asList("张三1380000000101088880000"), before);
		assertEquals(before, new ContactDataInfo(app).getContactDataString());
	}

	@Test
	public void tickedSmsComeBackOnceWhenRestoringSkipsExisting() throws Exception {
		// Three messages of types 1, 2 and 3; only the receive and send boxes are ticked below.
		Uri inbox = addSms("1", "10086", "余额不足", "1700000000000");
		addSms("2", "13900000000", "好的", "1700000000500");
		addSms("3", "13900000000", "草稿", "1700000000900");
		List<String> before = new MessageDataInfo(app).getMessageDataString();

		backUpOnScreen(MessageBackupActivity.class, R.id.receive, R.id.send);
		// Deleting the inbox message leaves two, which the refused restore must not change.
		app.getContentResolver().delete(inbox, null, null);
		restoreWithWrongPassword(DataVersionActivity.MESSAGE_ACTIVITY, R.id.diff_method);
		assertEquals(2, new MessageDataInfo(app).getMessageDataString().size());
		// The skip-existing method adds back only the deleted message, without doubling the sent
		// one or touching the unticked one.
		restoreOnScreen(DataVersionActivity.MESSAGE_ACTIVITY, R.id.diff_method);

		List<String> after = new MessageDataInfo(app).getMessageDataString();
		// Sorted on both sides because a restore may change the order of rows.
		Collections.sort(before);
		Collections.sort(after);
		assertEquals(before, after);
	}

	@Test
	public void tickedCallsSurviveBackupAndWipingRestore() throws Exception {
		addCall("1", "13700000000", "1700000000000");
		addCall("2", "13700000001", "1700000001000");
		addCall("3", "13700000002", "1700000002000");

		// Only incoming and missed calls (types 1 and 3) are backed up. The wiping restore then
		// leaves just those two, each string being type, number and date joined together.
		backUpOnScreen(CallogBackupActivity.class, R.id.callin, R.id.callmiss);
		restoreWithWrongPassword(DataVersionActivity.CALLOG_ACTIVITY, R.id.dele_method);
		assertEquals(3, new CallogDataInfo(app).getCallogDataString().size());
		restoreOnScreen(DataVersionActivity.CALLOG_ACTIVITY, R.id.dele_method);

		List<String> after = new CallogDataInfo(app).getCallogDataString();
		Collections.sort(after);
		assertEquals(Arrays.asList("1137000000001700000000000", "3137000000021700000002000"), after);
	}

	@Test
	public void namelessContactIsStoredEncryptedAndComesBack() throws Exception {
		// A contact with no name; its string is the phone number alone.
		Uri uri = app.getContentResolver().insert(People.CONTENT_URI, new ContentValues());
		addPhone(uri, Phones.TYPE_MOBILE, "13800000002");

		backUpOnScreen(ContactBackupActivity.class);
		restoreOnScreen(DataVersionActivity.CONTACT_ACTIVITY, R.id.dele_method);

		assertEquals(Arrays.asList("13800000002"), new ContactDataInfo(app).getContactDataString());
	}

	@Test
	public void failedCallLogUploadIsReportedAsFailure() throws Exception {
		addCall("1", "13700000000", "1700000000000");
		// With an empty storage prefix the upload cannot reach any store, and the screen must
		// toast the call-log failure.
		SharedPreference.setPreUrl(app, "");

		pressBackUp(CallogBackupActivity.class, R.id.callin);
		// The failure shows up as a toast, so the wait is for any toast at all.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(app.getString(R.string.callog_backup_failed), ShadowToast.getTextOfLatestToast());

		// nothing listens on port 1: the connection is refused
		ShadowToast.reset();
		SharedPreference.setPreUrl(app, "http://127.0.0.1:1/uri/");
		pressBackUp(CallogBackupActivity.class, R.id.callin);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.callog_backup_failed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the screen, ticks the given boxes and presses backup without waiting for the result.
	 */
	private static void pressBackUp(Class<? extends Activity> screenClass, int... boxes) {
		Activity screen = Robolectric.buildActivity(screenClass).setup().get();
		BackupFixture.tick(screen, boxes);
		BackupFixture.manualBackupNoWait(screen, PWD);
	}

	// presses the manual backup button and waits until the screen reports success and its worker
	// has cleared the store
	private void backUpOnScreen(Class<? extends Activity> screenClass, int... boxes) throws Exception {
		pressBackUp(screenClass, boxes);
		waitForResult();
	}

	// until the screen's worker has reported success and cleared the store
	private static void waitForResult() throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so it is excluded; only a showing result dialog,
			// with all three static counts back at zero, ends the wait.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing() && ContactData.getCount() == 0
					&& MessageData.getCount() == 0 && CallogData.getCount() == 0;
		});
	}

	// restores the one version stored for this kind on the restore screen, as the version screen
	// opens it, after checking that the stored file holds no plain text of the records
	private void restoreOnScreen(String kind, int method) throws Exception {
		List<String> versions = TahoeUtil.getFileList(storeUrl + "/" + kind + "/?t=json");
		// Exactly one version must exist for the kind; a second backup of it within one test would
		// fail here.
		assertEquals(1, versions.size());
		String path = CommonUtil.getStorePath(app) + "stored.xml";
		TahoeUtil.getSpecificFile(storeUrl + "/" + kind + "/" + versions.get(0), path);
		String xml = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		// Every probe is a prefix of a seeded number or the seeded name, and the assertion message
		// is the whole XML, so a failure shows what leaked.
		assertFalse(xml, xml.contains("1370000000") || xml.contains("1380000000") || xml.contains("10086")
				|| xml.contains("张三"));

		// The flag and seleVer extras are the ones the version screen puts when it opens this
		// screen.
		Intent intent = new Intent(app, DataRecoverActivity.class).putExtra("flag", kind).putExtra("seleVer",
				versions.get(0));
		Activity screen = Robolectric.buildActivity(DataRecoverActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.pwdin)).setText(PWD);
		((RadioButton) screen.findViewById(method)).setChecked(true);
		screen.findViewById(R.id.in).performClick();
		waitForResult();
		assertEquals(app.getString(R.string.contactrecover_alert_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// restores the one stored version with another password: the screen reports the password error
	private void restoreWithWrongPassword(String kind, int method) throws Exception {
		String version = TahoeUtil.getFileList(storeUrl + "/" + kind + "/?t=json").get(0);
		Intent intent = new Intent(app, DataRecoverActivity.class).putExtra("flag", kind).putExtra("seleVer", version);
		Activity screen = Robolectric.buildActivity(DataRecoverActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.pwdin)).setText(PWD + "x");
		((RadioButton) screen.findViewById(method)).setChecked(true);
		// Reset so the wait matches only the error raised by this press.
		ShadowToast.reset();
		screen.findViewById(R.id.in).performClick();
		waitFor(() -> app.getString(R.string.recover_input_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Decrypts a stored value with the test password through SimpleCryptoUtil.
	 */
	static String plain(String cipher) throws Exception {
		return com.mobile.chopstick.databackup.util.SimpleCryptoUtil.decrypt(PWD, cipher);
	}

	private void addPhone(Uri person, int type, String number) {
		ContentValues v = new ContentValues();
		v.put(Phones.TYPE, type);
		v.put(Phones.NUMBER, number);
		// Inserting under the person's phones sub-URI attaches the number to that person.
		app.getContentResolver().insert(Uri.withAppendedPath(person, "phones"), v);
	}

	private Uri addSms(String type, String address, String body, String date) {
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		// Returns the inserted URI so a test can delete that single message.
		return app.getContentResolver().insert(Uri.parse("content://sms"), v);
	}

	private void addCall(String type, String number, String date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.DATE, date);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}
}
