/*
 * Drives the restore side through its screens. A menu row opens DataVersionActivity, whose
 * see-versions button fills a spinner, and whose select button opens DataRecoverActivity with the
 * kind and version as extras. Tests log in and make their backups with BackupFixture.manualBackup
 * before restoring. restore walks the whole path, from menu row to the success dialog, whose
 * button leads back to the menu. listVersions waits for the spinner's adapter because the list
 * only appears after the fetch completes.
 */
package com.mobile.chopstick.datarecover;

import static com.mobile.chopstick.databackup.BackupFixture.click;
import static com.mobile.chopstick.databackup.BackupFixture.clickAndWaitForResult;
import static com.mobile.chopstick.databackup.BackupFixture.context;
import static com.mobile.chopstick.databackup.BackupFixture.loginNewUser;
import static com.mobile.chopstick.databackup.BackupFixture.manualBackup;
import static com.mobile.chopstick.databackup.BackupFixture.next;
import static com.mobile.chopstick.databackup.BackupFixture.tapRow;
import static com.mobile.chopstick.databackup.BackupFixture.tick;
import static com.mobile.chopstick.reading.ReadingFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.CallogBackupActivity;
import com.mobile.chopstick.databackup.ContactBackupActivity;
import com.mobile.chopstick.databackup.data.CallogDataInfo;
import com.mobile.chopstick.databackup.util.CallogDataUtil;
import com.mobile.chopstick.portal.LoginActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The restore jobs as a user runs them, logged in: restore menu, version list, and a restore that
 * adds all records (BackupRestoreTest restores with the other two methods).
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreJobsTest {

	@Test
	public void menuAsksForLoginThenListsTheStoredVersionsNewestFirst() throws Exception {
		DataRecoverMainActivity menu = Robolectric.buildActivity(DataRecoverMainActivity.class).setup().get();
		// Before login, a row redirects to LoginActivity with the restore no-login toast.
		tapRow(menu, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(context().getString(R.string.recover_toast_no_login), ShadowToast.getTextOfLatestToast());

		loginNewUser();
		ContactBackupActivity backup = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
		// The third argument ends up at the end of the version name, as the _a and _b checks below
		// show.
		manualBackup(backup, "abc", "a");
		manualBackup(backup, "abc", "b");

		tapRow(menu, 0);
		DataVersionActivity versions = next(menu, DataVersionActivity.class);
		List<String> names = listVersions(versions);
		assertEquals(2, names.size());
		// The newer backup, b, is listed first.
		assertTrue(names.toString(), names.get(0).endsWith("_b:xml") && names.get(1).endsWith("_a:xml"));
		assertEquals(context().getString(R.string.contactversion_toast_applysuccess), ShadowToast.getTextOfLatestToast());

		// Select opens the spinner's current item, which is the first and newest, as the seleVer
		// check confirms.
		click(versions, R.id.selectver);
		Intent open = shadowOf(versions).getNextStartedActivity();
		assertEquals(DataRecoverActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("contact", open.getStringExtra("flag"));
		assertEquals(names.get(0), open.getStringExtra("seleVer"));
	}

	@Test
	public void restoreAddsAllCalls() throws Exception {
		loginNewUser();
		// Seeds one call of type 2. With all three boxes ticked it is backed up, and the add-all
		// method restores it beside the existing record, so "22222000" (type, number, date joined)
		// appears twice.
		new CallogDataUtil().callogBackup(context(), "2", "222", "2000");
		CallogBackupActivity backup = Robolectric.buildActivity(CallogBackupActivity.class).setup().get();
		tick(backup, R.id.callin, R.id.callout, R.id.callmiss);
		manualBackup(backup, "abc", "");

		// Row 2 of the restore menu is the call-log kind.
		restore(2, R.id.plus_method);
		assertEquals(Arrays.asList("22222000", "22222000"), new CallogDataInfo(context()).getCallogDataString());
	}

	/**
	 * From the restore menu's row: fetch the versions, open the newest, restore it with the
	 * backup's password and the given method; the success dialog leads back to the menu.
	 */
	private static void restore(int row, int method) throws Exception {
		DataRecoverMainActivity menu = Robolectric.buildActivity(DataRecoverMainActivity.class).setup().get();
		tapRow(menu, row);
		DataVersionActivity versions = next(menu, DataVersionActivity.class);
		// Only one backup per kind exists in these tests, so exactly one version is listed.
		assertEquals(1, listVersions(versions).size());
		click(versions, R.id.selectver);
		final DataRecoverActivity screen = next(versions, DataRecoverActivity.class);
		((EditText) screen.findViewById(R.id.pwdin)).setText("abc");
		((RadioButton) screen.findViewById(method)).setChecked(true);
		AlertDialog done = clickAndWaitForResult(screen, R.id.in);
		assertEquals(context().getString(R.string.contactrecover_alert_success), shadowOf(done).getMessage().toString());
		// The success dialog's positive button returns to DataRecoverMainActivity.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(DataRecoverMainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Presses "see versions" and waits for the spinner to fill. */
	private static List<String> listVersions(Activity versions) throws Exception {
		final Spinner spinner = (Spinner) versions.findViewById(R.id.sp);
		click(versions, R.id.seever);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getAdapter() != null;
			}
		});
		List<String> names = new java.util.ArrayList<String>();
		// Each spinner item is read back as the version name string.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			names.add((String) spinner.getAdapter().getItem(i));
		}
		return names;
	}
}
