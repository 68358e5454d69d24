/*
 * Lets the user back up contacts either once or on a repeating schedule. A manual backup checks
 * the password, then a worker thread writes an XML file and uploads it to a URL built from stored
 * preferences, and reports SUCCESS or FAILED to uploadHandler on the main thread. An automatic
 * backup stores its settings through SharedPreference and registers a repeating RTC_WAKEUP alarm
 * whose broadcast carries the password and URL. Cancelling goes through the same three repeat
 * methods with REPEAT_CANCEL set. setupView must run before initData, which reads the views it
 * finds.
 */
package com.mobile.chopstick.databackup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.data.ContactData;
import com.mobile.chopstick.databackup.util.ContactDataUtil;
import com.mobile.chopstick.databackup.util.TahoeUtil;
import com.mobile.chopstick.databackup.util.XmlUtil;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;
import com.mobile.chopstick.portal.util.CommonUtil;

import java.util.Date;

public class ContactBackupActivity extends Activity implements View.OnClickListener {

	/**
	 * The two tabs of the screen; the tab buttons in onClick keep exactly one of them visible.
	 */
	private ScrollView manualBackUpView, autoBackUpView;
	private EditText pwdManualEt, tagManualEt, pwdAutoEt;
	private Button confirmManualBtn, confirmAutoBtn, cancelAutoBtn, btnManual,
			btnAuto, btnBack;
	private TimePicker timePicker;
	private TextView contactBackUpTitle;
	private RadioButton dayRBtn, weekRBtn, monthRBtn;
	private ProgressDialog backupProgressDialog;
	private AlarmManager alarmManager;

	/**
	 * pwdAuto starts empty and is filled either from preferences in initAutoData or from the field
	 * in confirmAutoMethod. The repeat methods copy it and backupUrl into the alarm intent.
	 */
	private String pwdAuto = "", pwdManual, tagManual,backupUrl;

	/**
	 * Static, so it outlives this activity instance. It picks cancel over schedule in the three
	 * repeat methods and stays true after a cancel until the next confirm resets it.
	 */
	private static boolean REPEAT_CANCEL = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactbackup);
		manualBackUpView = (ScrollView) findViewById(R.id.backup);
		autoBackUpView = (ScrollView) findViewById(R.id.backupset);
		contactBackUpTitle = (TextView) findViewById(R.id.tvTitle);
		contactBackUpTitle.setVisibility(View.VISIBLE);
		contactBackUpTitle.setText(R.string.backup_label_contact);
		contactBackUpTitle.setTextColor(Color.WHITE);
		btnManual = (Button) findViewById(R.id.btn_contact_hand);
		btnManual.setTextColor(Color.parseColor("#ff7200"));
		btnManual.setBackgroundResource(R.drawable.data_style_choiced);
		btnManual.setOnClickListener(this);
		manualBackUpView.setVisibility(View.VISIBLE);
		btnAuto = (Button) findViewById(R.id.btn_contact_auto);
		btnAuto.setOnClickListener(this);
		btnBack=(Button)findViewById(R.id.ibtnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setText(R.string.head_back);
        btnBack.setTextColor(Color.WHITE);
        btnBack.setOnClickListener(this);

		// Order matters: initData calls initAutoData and sets click listeners, and both need the
		// fields that setupView finds.
		setupView();
		initData();
	}

	private void setupView() {
		pwdManualEt = (EditText) findViewById(R.id.pwdout);
		tagManualEt = (EditText) findViewById(R.id.tagout);
		confirmManualBtn = (Button) findViewById(R.id.out);

		confirmAutoBtn = (Button) findViewById(R.id.start);
		cancelAutoBtn = (Button) findViewById(R.id.cancel);
		timePicker = (TimePicker) findViewById(R.id.timePkr);
		timePicker.setIs24HourView(true);

		dayRBtn = (RadioButton) findViewById(R.id.repeat_of_day);
		weekRBtn = (RadioButton) findViewById(R.id.repeat_of_week);
		monthRBtn = (RadioButton) findViewById(R.id.repeat_of_month);
		pwdAutoEt = (EditText) findViewById(R.id.pwd);
	}

	private void initData() {
		String preUrl = SharedPreference.getPreUrl(getApplicationContext());
		String mailId = SharedPreference.getMail(getApplicationContext());
		String rootCap = new UserTable().getrootCap(getApplicationContext(),
				mailId);
		// Built once here, so a change to the stored prefix or mail after onCreate is not seen
		// until the activity is recreated.
		backupUrl = preUrl + rootCap + "/contact/?t=upload&mutable=true";
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		initAutoData();

		confirmAutoBtn.setOnClickListener(this);
		cancelAutoBtn.setOnClickListener(this);
		confirmManualBtn.setOnClickListener(this);

	}

	private void initAutoData() {
		boolean isSet = SharedPreference.isAutoBackup(getApplicationContext(),
				SharedPreference.FLAG_CONTACT);
		// The button states mirror whether an alarm is recorded, so only one of confirm and cancel
		// can be pressed at a time.
		if (isSet) {
			cancelAutoBtn.setEnabled(true);
			confirmAutoBtn.setEnabled(false);

			int hour = SharedPreference.getAutoBackupHour(
					getApplicationContext(), SharedPreference.FLAG_CONTACT);
			int minute = SharedPreference.getAutoBackupMinute(
					getApplicationContext(), SharedPreference.FLAG_CONTACT);
			int repeat = SharedPreference.getAutoBackupRepeat(
					getApplicationContext(), SharedPreference.FLAG_CONTACT);
			pwdAuto = SharedPreference.getAutoBackupPwd(
					getApplicationContext(), SharedPreference.FLAG_CONTACT);

			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);

			pwdAutoEt.setText(pwdAuto);
			pwdManualEt.setText(pwdAuto);

			// The codes 0, 1 and 2 are the ones confirmAutoMethod stores for day, week and month.
			// Any other value leaves every radio button unchecked.
			if (repeat == 0) {
				dayRBtn.setChecked(true);
			} else if (repeat == 1) {
				weekRBtn.setChecked(true);
			} else if (repeat == 2) {
				monthRBtn.setChecked(true);
			}
		} else {
			cancelAutoBtn.setEnabled(false);
			confirmAutoBtn.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.out:
			confirmManualMethod();
			break;
		case R.id.start:
			confirmAutoMethod();
			break;
		case R.id.cancel:
			cancelAutoMethod();
			break;
		case R.id.btn_contact_hand:
			btnManual.setBackgroundResource(R.drawable.data_style_choiced);
			btnManual.setTextColor(Color.parseColor("#ff7200"));
			btnAuto.setTextColor(Color.WHITE);
			btnAuto.setBackgroundResource(0);
			manualBackUpView.setVisibility(View.VISIBLE);
			autoBackUpView.setVisibility(View.GONE);
			break;
		case R.id.btn_contact_auto:
			btnManual.setBackgroundResource(0);
			btnManual.setTextColor(Color.WHITE);
			btnAuto.setTextColor(Color.parseColor("#ff7200"));
			btnAuto.setBackgroundResource(R.drawable.data_style_choiced);
			manualBackUpView.setVisibility(View.GONE);
			autoBackUpView.setVisibility(View.VISIBLE);
			break;
		case R.id.ibtnBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void confirmManualMethod() {
		pwdManual = pwdManualEt.getText().toString().trim();
		tagManual = tagManualEt.getText().toString().trim();

		// Both checks run on the trimmed text. For example, " ab " becomes "ab" with length 2 and
		// gets the too-short toast.
		if (pwdManual.equals("")) {
			Toast.makeText(this, getString(R.string.contactout_pwd_empty),
					Toast.LENGTH_SHORT).show();
		} else if (pwdManual.length() < 3) {
			Toast.makeText(this, getString(R.string.backup_pwd_less_three),
					Toast.LENGTH_SHORT).show();
		} else {

			backupProgressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.contactout_upload), true);
			// Cancelable only lets the user close the dialog. The worker thread keeps running and
			// still reports to uploadHandler.
			backupProgressDialog.setCancelable(true);
			// Off until uploadHandler has the result: a second backup would share ContactData.
			confirmManualBtn.setEnabled(false);

			// The contact gathering, the file write and the upload all run off the main thread.
			// Only the Message goes back through uploadHandler.
			new Thread() {
				public void run() {
					Message msg = new Message();

					ContactDataUtil contactData = new ContactDataUtil(
							pwdManual);
					contactData.setContactData(getApplicationContext());
					try {
						// The XML file goes to storePath + fileName, and the same path is passed
						// to the upload. An exception from any of these steps sends FAILED.
						String fileName = CommonUtil.getXmlFileName(tagManual);
						String storePath = CommonUtil.getStorePath(getApplicationContext());
						XmlUtil.createContactXmlFile(storePath + fileName);
						TahoeUtil.upLoad(backupUrl,storePath + fileName);
						msg.what = TahoeUtil.SUCCESS;						
						uploadHandler.sendMessage(msg);
					} catch (Exception e) {
						msg.what = TahoeUtil.FAILED;
						uploadHandler.sendMessage(msg);
					} finally {
						// Runs after both the success path and the failure path, so the shared
						// contact data is cleared before another backup can start.
						ContactData.clearData();
						backupProgressDialog.dismiss();
					}
				}
			}.start();
		}

	}

	/**
	 * Created as a field while the activity is being constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Re-enabled for either result, which ends the lock set in confirmManualMethod.
			confirmManualBtn.setEnabled(true);
			if (msg.what == TahoeUtil.FAILED){
				Toast.makeText(ContactBackupActivity.this,
						ContactBackupActivity.this.getResources().getString(R.string.upload_result_failed), Toast.LENGTH_SHORT)
						.show();
			}
			// Showing a dialog for an activity that is finishing can fail, so the success dialog
			// is skipped in that case.
			if (msg.what == TahoeUtil.SUCCESS && !isFinishing())
				alertDialog();
		}

	};

	private void alertDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.alert_title))
				.setMessage(
						getResources().getString(R.string.contactout_alert_body))
				.setPositiveButton(
						getResources().getString(R.string.contactout_alert_footer),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The fields are cleared only after the user acknowledges a
								// successful upload.
								pwdManualEt.setText("");
								tagManualEt.setText("");
							}
						}).show();
	}

	private void confirmAutoMethod() {

		// Uses the same empty and length checks as the manual backup, and also needs a repeat
		// mode.
		pwdAuto = pwdAutoEt.getText().toString().trim();

		if (pwdAuto.equals("")) {

			Toast.makeText(this,
					getResources().getString(R.string.contactset_pwdempty),
					Toast.LENGTH_SHORT).show();
		} else if (pwdAuto.length() < 3) {
			Toast.makeText(this, getString(R.string.backup_pwd_less_three),
					Toast.LENGTH_SHORT).show();
		} else if (!dayRBtn.isChecked() && !weekRBtn.isChecked()
				&& !monthRBtn.isChecked()) {

			Toast.makeText(this,
					getResources().getString(R.string.contactset_setrepeat),
					Toast.LENGTH_SHORT).show();
		} else {

			// The stored code is what initAutoData reads back later. REPEAT_CANCEL is reset first
			// so that the repeat method schedules the alarm instead of cancelling it.
			if (dayRBtn.isChecked()) {
				SharedPreference.setAutoBackupRepeat(getApplicationContext(),
						SharedPreference.FLAG_CONTACT,
						0);
				REPEAT_CANCEL = false;

				repeatOfDay();
			} else if (weekRBtn.isChecked()) {
				SharedPreference.setAutoBackupRepeat(getApplicationContext(),
						SharedPreference.FLAG_CONTACT,
						1);
				REPEAT_CANCEL = false;

				repeatOfWeek();

			} else if (monthRBtn.isChecked()) {
				SharedPreference.setAutoBackupRepeat(getApplicationContext(),
						SharedPreference.FLAG_CONTACT,
						2);
				REPEAT_CANCEL = false;

				repeatOfMonth();
			}

			// Same button states as initAutoData uses when an auto backup is recorded.
			cancelAutoBtn.setEnabled(true);
			confirmAutoBtn.setEnabled(false);
			Toast.makeText(this,
					getResources().getString(R.string.contactset_setsucc),
					Toast.LENGTH_SHORT).show();

			// The manual tab now starts with the auto-backup password.
			pwdManualEt.setText(pwdAuto);
		}
	}

	private void cancelAutoMethod() {

		// Clears the flag that initAutoData checks, so on the next launch confirm is enabled and
		// cancel is disabled.
		SharedPreference.setAutoBackup(getApplicationContext(),
				SharedPreference.FLAG_CONTACT, false);

		// With the flag set, each repeat method builds an intent that matches the scheduled one
		// and cancels it, whichever mode was chosen.
		REPEAT_CANCEL = true;
		repeatOfDay();
		repeatOfWeek();
		repeatOfMonth();

		Toast.makeText(this,
				getResources().getString(R.string.contactset_cancelrepeat),
				Toast.LENGTH_SHORT).show();

		cancelAutoBtn.setEnabled(false);
		confirmAutoBtn.setEnabled(true);
		pwdAutoEt.setText("");
		dayRBtn.setChecked(false);
		weekRBtn.setChecked(false);
		monthRBtn.setChecked(false);

		pwdManualEt.setText("");
	}

	private void repeatOfDay() {
		// All three repeat methods use the same action, package and request code 0. Alarm matching
		// ignores extras, so scheduling one mode replaces the alarm of another; FLAG_UPDATE_CURRENT
		// puts this call's password and URL into the pending intent that may remain from before.
		Intent intent = new Intent("com.cloud.contact.receive.REPEAT_OF_TIME");
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", pwdAuto);
		intent.putExtra("urlOut", backupUrl);
		PendingIntent alarmIntent = PendingIntent
				.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (REPEAT_CANCEL) {
			alarmManager.cancel(alarmIntent);
		} else {
			// getTime both gives the first trigger and saves the hour, minute, password and
			// enabled flag, so every scheduling path also persists these settings.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getTime(),
					getIntervalDay(), alarmIntent);
		}
	}

	private void repeatOfWeek() {
		Intent intent = new Intent("com.cloud.contact.receive.REPEAT_OF_TIME");
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", pwdAuto);
		intent.putExtra("urlOut", backupUrl);

		PendingIntent alarmIntent = PendingIntent
				.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (REPEAT_CANCEL) {
			alarmManager.cancel(alarmIntent);
		} else {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getTime(),
					getIntervalWeek(), alarmIntent);
		}

	}

	private void repeatOfMonth() {
		Intent intent = new Intent("com.cloud.contact.receive.REPEAT_OF_TIME");
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", pwdAuto);
		intent.putExtra("urlOut", backupUrl);

		PendingIntent alarmIntent = PendingIntent
				.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (REPEAT_CANCEL) {
			alarmManager.cancel(alarmIntent);
		} else {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getTime(),
					getIntervalMonth(), alarmIntent);
		}

	}

	// Stores the auto-backup settings and returns the picked time of day as an absolute time.
	private long getTime() {

		Date dateNow = new Date();

		// Differences can be negative. For example, at 14:30:20 with 09:15 picked, hour is -5 and
		// min is -15.
		long hour = timePicker.getCurrentHour() - dateNow.getHours();
		long min = timePicker.getCurrentMinute() - dateNow.getMinutes();

		SharedPreference.setAutoBackupHour(getApplicationContext(),
				SharedPreference.FLAG_CONTACT, timePicker.getCurrentHour());
		SharedPreference.setAutoBackupMinute(getApplicationContext(),
				SharedPreference.FLAG_CONTACT, timePicker.getCurrentMinute());
		SharedPreference.setAutoBackup(getApplicationContext(),
				SharedPreference.FLAG_CONTACT, true);
		SharedPreference.setAutoBackupPwd(getApplicationContext(),
				SharedPreference.FLAG_CONTACT, pwdAuto);

		// Subtracting the current seconds lines the first trigger up on a whole minute; a time of
		// day already past today comes first tomorrow.
		long second = dateNow.getSeconds();

		long time = dateNow.getTime() + (60 * hour + min) * 60 * 1000 - second * 1000;
		// Continuing the example: the offset is (60*-5 - 15) minutes, that is -18,900,000 ms, and
		// minus 20,000 ms for the seconds this is before now. Adding one day gives 09:15:00
		// tomorrow.
		return time < dateNow.getTime() ? time + getIntervalDay() : time;

	}

	private long getIntervalDay() {

		// 86,400,000 ms, which still fits in int arithmetic before widening to long.
		return 1000 * 60 * 60 * 24;
	}

	private long getIntervalWeek() {
		// 604,800,000 ms, which is still below the int maximum of 2,147,483,647.
		return 1000 * 60 * 60 * 24 * 7;
	}

	private long getIntervalMonth() {
		// The 30L forces long arithmetic, because 2,592,000,000 ms would overflow int. A month
		// here is always a fixed 30 days, not a calendar month.
		return 30L * 24 * 60 * 60 * 1000;
	}

	/**
	 * Static launcher so that callers need not build the intent themselves.
	 */
	public static void show(Context context) {
		Intent contactBackupIntent = new Intent(context,
				ContactBackupActivity.class);
		context.startActivity(contactBackupIntent);
	}
}
