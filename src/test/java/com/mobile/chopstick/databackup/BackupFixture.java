package com.mobile.chopstick.databackup;

import static com.mobile.chopstick.reading.ReadingFixtures.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.util.SimpleCryptoUtil;
import com.mobile.chopstick.portal.LoginActivity;
import com.mobile.chopstick.portal.database.ChopstickDB;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.wapProxy.WapProxy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.PortalServer;
import standin.device.DeviceStandIns;

/**
 * Test set-up shared by the backup and restore tests: the phone's stores, the portal stand-in, a
 * registered account logged in through the login screen, and waiting for the screens' worker
 * threads.
 */
public final class BackupFixture {

	/**
	 * This is both the account's login password and the password the root cap is encrypted with.
	 */
	public static final String PASSWORD = "secret1";

	private BackupFixture() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers a new account (as the register screen does) and logs it in on the login screen. */
	public static String loginNewUser() throws Exception {
		DeviceStandIns.register();
		PortalServer.ensureStarted();
		Context ctx = context();
		// The app's singletons keep the first Context they are given: each test has a new one.
		ReflectionHelpers.setStaticField(WapProxy.class, "wapProxy", null);
		ReflectionHelpers.setStaticField(ChopstickDB.class, "chopstickDB", null);
		// on WiFi: Robolectric's default network has no type name, which WapProxy reads
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		String mail = "u" + System.nanoTime() + "@test.com";
		// The account is registered with the MD5 of the password as its token.
		String token = CommonUtil.getMD5Str(PASSWORD);
		// Both calls answer "0" on success. Anything else fails the set-up here.
		assertEquals("0", WebServiceUtil.register(ctx, mail, "n" + System.nanoTime(), token, "1", ""));
		assertEquals("0", WebServiceUtil.uploadRootCap(ctx, mail, token,
				SimpleCryptoUtil.encrypt(PASSWORD, CommonUtil.getUUID())));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mail_edit)).setText(mail);
		((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
		login.findViewById(R.id.login_btn_login).performClick();
		// Login finishes on another thread, so this waits for the logged-in flag to be set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreference.isHasLogin(context());
			}
		});
		return mail;
	}

	/** Makes h6@example.com the user with a fresh store on the stand-in, as preferences only; returns its address. */
	public static String newStore(String prefix) throws Exception {
		DeviceStandIns.register();
		PortalServer.ensureStarted();
		Context app = context();
		String mail = "h6@example.com";
		// The prefix and nanoTime make the cap unique, so each store starts empty.
		String cap = "URI:DIR2:" + prefix + System.nanoTime() + ":x";
		SharedPreference.setMail(app, mail);
		SharedPreference.setPreUrl(app, "http://127.0.0.1:" + PortalServer.PORT + "/uri/");
		// UserTable pairs the mail with the cap, and storageDir reads it back.
		new UserTable().add(app, mail, cap);
		return SharedPreference.getPreUrl(app) + cap;
	}

	/** The storage folder of one data kind for the logged-in user, as the login answer gave it. */
	public static String storageDir(String kind) {
		Context ctx = context();
		return SharedPreference.getPreUrl(ctx)
				+ new UserTable().getrootCap(ctx, SharedPreference.getMail(ctx)) + "/" + kind + "/";
	}

	/** The names stored in that folder (none when it was never written). */
	public static JSONObject storedChildren(String kind) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(storageDir(kind) + "?t=json").openConnection();
		// A folder never written answers 404, which reads as no children.
		if (conn.getResponseCode() == 404) {
			return new JSONObject();
		}
		// The listing is a JSON array whose element 1 holds the folder's fields. children maps
		// each stored name to its entry.
		return new JSONArray(read(conn.getInputStream())).getJSONObject(1).getJSONObject("children");
	}

	public static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// The whole stream is read and closed, then decoded as UTF-8.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Taps a row of a screen's list. */
	public static void tapRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.lv_data);
		// A fresh row view from the adapter is passed, because the list may not be laid out. The
		// position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The activity the given one started last, built and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each call takes the recorded intent off the queue, so a second call returns the next
		// start or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}

	/** Presses the manual backup button and waits for the result dialog. */
	public static void manualBackup(Activity screen, String pwd, String tag) throws Exception {
		((EditText) screen.findViewById(R.id.tagout)).setText(tag);
		((EditText) screen.findViewById(R.id.pwdout)).setText(pwd);
		clickAndWaitForResult(screen, R.id.out);
	}

	/** Clicks the view and waits for the result dialog that follows the screen's progress dialog. */
	public static AlertDialog clickAndWaitForResult(Activity screen, int id) throws Exception {
		// The wait needs a dialog other than the one shown before the click.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(screen, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog is an AlertDialog too, so it is passed over until the result
				// dialog replaces it.
				return latest != before && !(latest instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * This returns right after the click, so the caller waits for the result itself.
	 */
	public static void manualBackupNoWait(Activity screen, String pwd) {
		((EditText) screen.findViewById(R.id.pwdout)).setText(pwd);
		click(screen, R.id.out);
	}

	/**
	 * Boxes are only checked, never unchecked, so an id already ticked stays ticked.
	 */
	public static void tick(Activity screen, int... ids) {
		for (int id : ids) {
			((CheckBox) screen.findViewById(id)).setChecked(true);
		}
	}

	private static void assertEquals(Object expected, Object actual) {
		org.junit.Assert.assertEquals(expected, actual);
	}
}
