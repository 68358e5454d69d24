package com.mobile.chopstick.databackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.data.CallogData;
import com.mobile.chopstick.databackup.data.CallogDataInfo;
import com.mobile.chopstick.databackup.data.ContactData;
import com.mobile.chopstick.databackup.data.ContactDataInfo;
import com.mobile.chopstick.databackup.data.MessageData;
import com.mobile.chopstick.databackup.data.MessageDataInfo;
import com.mobile.chopstick.databackup.util.CallogDataUtil;
import com.mobile.chopstick.databackup.util.ContactDataUtil;
import com.mobile.chopstick.databackup.util.DeleteMobileDataUtil;
import com.mobile.chopstick.databackup.util.MessageDataUtil;
import com.mobile.chopstick.databackup.util.TahoeUtil;
import com.mobile.chopstick.databackup.util.XmlUtil;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;
import com.mobile.chopstick.portal.util.CommonUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;
import standin.device.DeviceStandIns;

/**
 * A contact, SMS and call-log backup made on the backup screens is stored encrypted on the
 * storage stand-in, and read back, decrypted and put into the device it brings the records back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	static final String PWD = "secret";
	private Application app;
	private String storeUrl;

	@Before
	public void setUp() throws Exception {
		DeviceStandIns.register();
		PortalServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		String mail = "h6@example.com";
		String cap = "URI:DIR2:backup" + System.nanoTime() + ":x";
		SharedPreference.setMail(app, mail);
		SharedPreference.setPreUrl(app, "http://127.0.0.1:" + PortalServer.PORT + "/uri/");
		new UserTable().add(app, mail, cap);
		storeUrl = SharedPreference.getPreUrl(app) + cap;
	}

	@Test
	public void contactSurvivesBackupAndRestore() throws Exception {
		ContentValues person = new ContentValues();
		person.put(People.NAME, "张三");
		Uri uri = app.getContentResolver().insert(People.CONTENT_URI, person);
		addPhone(uri, Phones.TYPE_MOBILE, "13800000001");
		addPhone(uri, Phones.TYPE_HOME, "01088880000");
		List<String> before = new ContactDataInfo(app).getContactDataString();

		backUpOnScreen(ContactBackupActivity.class);
		assertEquals(0, ContactData.getCount());
		XmlUtil.parseContactXmlFile(fetchLatest("contact"));
		DeleteMobileDataUtil.deleteAllContact(app);
		for (int i = 0; i < ContactData.getCount(); i++) {
			new ContactDataUtil().contactRecover(app, plain(ContactData.getName().get(i)),
					plain(ContactData.getMobileNumber().get(i)), plain(ContactData.getWorkNumber().get(i)),
					plain(ContactData.getHomeNumber().get(i)));
		}
		ContactData.clearData();

		assertEquals(Arrays.asList("张三1380000000101088880000"), before);
		assertEquals(before, new ContactDataInfo(app).getContactDataString());
	}

	@Test
	public void tickedSmsSurviveBackupAndRestore() throws Exception {
		addSms("1", "10086", "余额不足", "1700000000000");
		addSms("2", "13900000000", "好的", "1700000000500");
		addSms("3", "13900000000", "草稿", "1700000000900");
		List<String> before = new MessageDataInfo(app).getMessageDataString();

		backUpOnScreen(MessageBackupActivity.class, R.id.receive, R.id.send);
		XmlUtil.parseMessageXmlFile(fetchLatest("message"));
		List<String> restored = new ArrayList<String>();
		for (int i = 0; i < MessageData.getCount(); i++) {
			restored.add(plain(MessageData.getType().get(i)) + plain(MessageData.getAddress().get(i))
					+ plain(MessageData.getBody().get(i)) + plain(MessageData.getDate().get(i)));
		}
		// the restore's "skip existing" check finds each backed-up record among the device's
		assertTrue(before.containsAll(restored));
		DeleteMobileDataUtil.deleteAllMessage(app);
		for (int i = 0; i < MessageData.getCount(); i++) {
			new MessageDataUtil().messageBackup(app, plain(MessageData.getType().get(i)),
					plain(MessageData.getAddress().get(i)), plain(MessageData.getBody().get(i)),
					plain(MessageData.getDate().get(i)));
		}
		MessageData.clearData();

		// the draft box was not ticked
		assertEquals(Arrays.asList("213900000000好的1700000000500", "110086余额不足1700000000000"),
				new MessageDataInfo(app).getMessageDataString());
	}

	@Test
	public void tickedCallsSurviveBackupAndRestore() throws Exception {
		addCall("1", "13700000000", "1700000000000");
		addCall("2", "13700000001", "1700000001000");
		addCall("3", "13700000002", "1700000002000");
		List<String> before = new CallogDataInfo(app).getMessageDataString();

		backUpOnScreen(CallogBackupActivity.class, R.id.callin, R.id.callmiss);
		XmlUtil.parseCallogXmlFile(fetchLatest("callog"));
		List<String> restored = new ArrayList<String>();
		for (int i = 0; i < CallogData.getCount(); i++) {
			restored.add(plain(CallogData.getType().get(i)) + plain(CallogData.getNumber().get(i))
					+ plain(CallogData.getDate().get(i)));
		}
		assertTrue(before.containsAll(restored));
		DeleteMobileDataUtil.deleteAllCallog(app);
		for (int i = 0; i < CallogData.getCount(); i++) {
			new CallogDataUtil().callogBackup(app, plain(CallogData.getType().get(i)),
					plain(CallogData.getNumber().get(i)), plain(CallogData.getDate().get(i)));
		}
		CallogData.clearData();

		List<String> after = new CallogDataInfo(app).getMessageDataString();
		Collections.sort(after);
		assertEquals(Arrays.asList("1137000000001700000000000", "3137000000021700000002000"), after);
	}

	@Test
	public void failedCallLogUploadIsReportedAsFailure() throws Exception {
		addCall("1", "13700000000", "1700000000000");
		SharedPreference.setPreUrl(app, "");

		Activity screen = fillIn(CallogBackupActivity.class, R.id.callin);
		screen.findViewById(R.id.out).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(app.getString(R.string.callog_backup_failed), ShadowToast.getTextOfLatestToast());
	}

	private Activity fillIn(Class<? extends Activity> screenClass, int... boxes) {
		Activity screen = Robolectric.buildActivity(screenClass).setup().get();
		for (int box : boxes) {
			((CheckBox) screen.findViewById(box)).setChecked(true);
		}
		((EditText) screen.findViewById(R.id.pwdout)).setText(PWD);
		return screen;
	}

	// presses the manual backup button and waits until the screen reports success and its worker
	// has cleared the store
	private void backUpOnScreen(Class<? extends Activity> screenClass, int... boxes) throws Exception {
		Activity screen = fillIn(screenClass, boxes);
		screen.findViewById(R.id.out).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing() && ContactData.getCount() == 0
					&& MessageData.getCount() == 0 && CallogData.getCount() == 0;
		});
	}

	// the one version stored for this kind, downloaded as the restore screen does; it holds no
	// plain text of the records
	private String fetchLatest(String kind) throws Exception {
		List<String> versions = TahoeUtil.getFileList(storeUrl + "/" + kind + "/?t=json");
		assertEquals(1, versions.size());
		String path = CommonUtil.getStorePath(app) + kind + ".xml";
		TahoeUtil.getSpecificFile(storeUrl + "/" + kind + "/" + versions.get(0), path);
		String xml = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		assertFalse(xml, xml.contains("1370000000") || xml.contains("1380000000") || xml.contains("10086"));
		return path;
	}

	static String plain(String cipher) throws Exception {
		return com.mobile.chopstick.databackup.util.SimpleCryptoUtil.decrypt(PWD, cipher);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private void addPhone(Uri person, int type, String number) {
		ContentValues v = new ContentValues();
		v.put(Phones.TYPE, type);
		v.put(Phones.NUMBER, number);
		app.getContentResolver().insert(Uri.withAppendedPath(person, "phones"), v);
	}

	private void addSms(String type, String address, String body, String date) {
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		app.getContentResolver().insert(Uri.parse("content://sms"), v);
	}

	private void addCall(String type, String number, String date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.DATE, date);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}
}
