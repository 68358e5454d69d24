/*
 * Lets the user back up the phone's call log either once on demand or on a repeating alarm,
 * protected by a password of at least three characters. A manual backup collects the checked call
 * types on a worker thread, writes them to an XML file and uploads it to backupUrl, then reports
 * the outcome back to the UI thread through uploadHandler. An automatic backup stores its schedule
 * in SharedPreference and registers one AlarmManager broadcast that carries the password and
 * upload URL. onCreate must run findView before initData, because initData and callogSetOnCreate
 * use the views that findView looks up.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.data.CallogData;
import com.mobile.chopstick.databackup.util.CallogDataUtil;
import com.mobile.chopstick.databackup.util.TahoeUtil;
import com.mobile.chopstick.databackup.util.XmlUtil;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;
import com.mobile.chopstick.portal.util.CommonUtil;

import java.util.Date;

public class CallogBackupActivity extends Activity implements View.OnClickListener {

	private ScrollView manualBackUpView;
	private ScrollView autoBackUpView;
	private Button btnManual;
	private Button btnAuto;
	private Button btnBack;
	private TextView callogBackUpTitle;
	private CheckBox inCb;
	private CheckBox outCb;
	private CheckBox missCb;
	private EditText pwdManualEt;
	private EditText tagManualEt;
	private Button confirmManualBtn;
	private AlarmManager alarms;
	private String tagManual;
	private String pwdManual;
	private String backupUrl;
	private EditText pwdAutoEt;
	private ProgressDialog backupProgressDialog;
	private Button confirmAutoBtn;
	private Button cancelAutoBtn;
	private String pwdAuto;
	private TimePicker timePkr;
	private RadioButton dayRb;
	private RadioButton weekRb;
	private RadioButton monthRb;

	/**
	 * Copies of the check boxes taken on the UI thread before the worker thread starts, so that
	 * thread never reads the widgets.
	 */
	private boolean inBoolean = false;
	private boolean outBoolean = false;
	private boolean missBoolean = false;
	/**
	 * Chooses what every repeatOf method does: true cancels the shared alarm, false schedules it;
	 * it must be set before those methods are called.
	 */
	private boolean REPEAT_CANCEL = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so the dialog and toast below run on the UI thread even though the worker
	 * thread posts the messages; any other what value is ignored.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TahoeUtil.SUCCESS) {
				alertDialog();
			}
			if (msg.what == TahoeUtil.FAILED) {
				Toast.makeText(CallogBackupActivity.this,
						getString(R.string.callog_backup_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getResources().getString(R.string.callog_backup_title));
		setContentView(R.layout.callogbackup);

		// The manual pane starts visible and its tab starts highlighted, which matches the
		// btn_callog_hand branch of onClick.
		manualBackUpView = (ScrollView) findViewById(R.id.backup);
		autoBackUpView = (ScrollView) findViewById(R.id.backupset);
		callogBackUpTitle = (TextView) findViewById(R.id.tvTitle);
		callogBackUpTitle.setVisibility(View.VISIBLE);
		callogBackUpTitle.setText(R.string.backup_label_callog);
		callogBackUpTitle.setTextColor(Color.WHITE);

		btnManual = (Button) findViewById(R.id.btn_callog_hand);
		btnManual.setTextColor(Color.parseColor("#ff7200"));
		btnManual.setBackgroundResource(R.drawable.data_style_choiced);
		btnManual.setOnClickListener(this);
		manualBackUpView.setVisibility(View.VISIBLE);

		btnAuto = (Button) findViewById(R.id.btn_callog_auto);
		btnAuto.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText(R.string.head_back);
		btnBack.setTextColor(Color.WHITE);
		btnBack.setOnClickListener(this);

		findView();
		initData();
	}

	private void findView() {
		inCb = (CheckBox) findViewById(R.id.callin);
		outCb = (CheckBox) findViewById(R.id.callout);
		missCb = (CheckBox) findViewById(R.id.callmiss);
		pwdManualEt = (EditText) findViewById(R.id.pwdout);
		tagManualEt = (EditText) findViewById(R.id.tagout);
		confirmManualBtn = (Button) findViewById(R.id.out);
		
		// If an automatic backup is already set, its saved password also fills the manual password
		// box.
		boolean isSet = SharedPreference.isAutoBackup(getApplicationContext(),
				SharedPreference.FLAG_CALLOG);
		
		if (isSet) {
			String pass = SharedPreference.getAutoBackupPwd(
					getApplicationContext(), SharedPreference.FLAG_CALLOG);
			pwdManualEt.setText(pass);
		}

		timePkr = (TimePicker) findViewById(R.id.timePkr);
		timePkr.setIs24HourView(true);
		dayRb = (RadioButton) findViewById(R.id.repeat_of_day);
		weekRb = (RadioButton) findViewById(R.id.repeat_of_week);
		monthRb = (RadioButton) findViewById(R.id.repeat_of_month);
		pwdAutoEt = (EditText) findViewById(R.id.pwd);
		confirmAutoBtn = (Button) findViewById(R.id.start);
		cancelAutoBtn = (Button) findViewById(R.id.cancel);
	}

	private void initData() {
		String getUrl = SharedPreference.getPreUrl(getApplicationContext());
		String mailId = SharedPreference.getMail(getApplicationContext());
		String getRoot = new UserTable()
				.getrootCap(getApplicationContext(), mailId);
		// Built once and used both by the manual upload and as the urlOut extra of the alarm
		// intents.
		backupUrl = getUrl + getRoot + "/callog/?t=upload&mutable=true";
		Log.v("safeContact", backupUrl);
		alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		callogSetOnCreate();
		confirmManualBtn.setOnClickListener(this);
		confirmAutoBtn.setOnClickListener(this);
		cancelAutoBtn.setOnClickListener(this);
	}

	/**
	 * Restores the auto pane from SharedPreference; the repeat codes 0, 1 and 2 match the ones
	 * confirmAutoMethod writes, and any other value leaves every radio button unchecked.
	 */
	private void callogSetOnCreate() {
		Boolean callogIsSet = SharedPreference.isAutoBackup(
				getApplicationContext(), SharedPreference.FLAG_CALLOG);
		
		if (callogIsSet) {
			int hour = SharedPreference.getAutoBackupHour(
					getApplicationContext(), SharedPreference.FLAG_CALLOG);
			int minute = SharedPreference.getAutoBackupMinute(
					getApplicationContext(), SharedPreference.FLAG_CALLOG);
			int repeat = SharedPreference.getAutoBackupRepeat(
					getApplicationContext(), SharedPreference.FLAG_CALLOG);
			pwdAuto = SharedPreference.getAutoBackupPwd(
					getApplicationContext(), SharedPreference.FLAG_CALLOG);

			timePkr.setCurrentHour(hour);
			timePkr.setCurrentMinute(minute);
			if (repeat == 0) {
				dayRb.setChecked(true);
			} else if (repeat == 1) {
				weekRb.setChecked(true);
			} else if (repeat == 2) {
				monthRb.setChecked(true);
			}
			pwdAutoEt.setText(pwdAuto);
			// Exactly one of start and cancel stays enabled, so an active schedule must be
			// cancelled before a new one can be set.
			confirmAutoBtn.setEnabled(false);
			cancelAutoBtn.setEnabled(true);
		} else {
			confirmAutoBtn.setEnabled(true);
			cancelAutoBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_callog_hand:
			btnManual.setBackgroundResource(R.drawable.data_style_choiced);
			btnManual.setTextColor(Color.parseColor("#ff7200"));
			btnAuto.setTextColor(Color.WHITE);
			// A resource id of 0 removes the background, which clears the highlight from the tab
			// that is not selected.
			btnAuto.setBackgroundResource(0);
			manualBackUpView.setVisibility(View.VISIBLE);
			autoBackUpView.setVisibility(View.GONE);
			break;
		case R.id.btn_callog_auto:
			btnManual.setBackgroundResource(0);
			btnManual.setTextColor(Color.WHITE);
			btnAuto.setTextColor(Color.parseColor("#ff7200"));
			btnAuto.setBackgroundResource(R.drawable.data_style_choiced);
			manualBackUpView.setVisibility(View.GONE);
			autoBackUpView.setVisibility(View.VISIBLE);
			break;
		case R.id.out:
			confirmManualMethod();
			break;
		case R.id.start:
			confirmAutoMethod();
			break;
		case R.id.cancel:
			cancelAutoMethod();
			break;
		case R.id.ibtnBack:
			finish();
			break;
		default:
			break;
		}
	}

	private void confirmManualMethod() {
		// The non-short-circuit | reads all three boxes; at least one call type must be checked
		// before the password is checked.
		if (inCb.isChecked() | outCb.isChecked() | missCb.isChecked()) {
			inBoolean = inCb.isChecked();
			outBoolean = outCb.isChecked();
			missBoolean = missCb.isChecked();
			pwdManual = pwdManualEt.getText().toString().trim();
			if (pwdManual.equals("")) {
				Toast.makeText(this, getString(R.string.contactset_pwdempty),
						Toast.LENGTH_SHORT).show();
			} else {
				// A trimmed password of one or two characters is rejected, for example "ab" gives
				// length 2; the same rule holds in confirmAutoMethod.
				if (pwdManual.length() < 3) {
					Toast.makeText(this,
							getString(R.string.backup_pwd_less_three),
							Toast.LENGTH_SHORT).show();
				} else {
					tagManual = tagManualEt.getText().toString().trim();
					backupProgressDialog = ProgressDialog.show(
							CallogBackupActivity.this, null,
							getString(R.string.callog_backup_body));
					new Thread() {
						public void run() {
							Message msg = new Message();
							CallogDataUtil callogData = new CallogDataUtil(
									pwdManual);
							// Codes "1", "2" and "3" are passed for the incoming, outgoing and
							// missed boxes, so with in and missed checked setCallogData runs
							// twice, with "1" and then "3".
							if (inBoolean) {
								callogData.setCallogData(
										getApplicationContext(), "1");
							}
							if (outBoolean) {
								callogData.setCallogData(
										getApplicationContext(), "2");
							}
							if (missBoolean) {
								callogData.setCallogData(
										getApplicationContext(), "3");
							}
							String fileName = CommonUtil
									.getXmlFileName(tagManual);
							String storePath = CommonUtil
									.getStorePath(getApplicationContext());
							// The XML file is written under the app's store path, with a name
							// built from the trimmed tag, and that same path is then uploaded.
							XmlUtil.createCallogXmlFile(storePath + fileName);
							try {
								TahoeUtil.upLoad(backupUrl, storePath
										+ fileName);
								msg.what = TahoeUtil.SUCCESS;
								uploadHandler.sendMessage(msg);
							} catch (Exception e) {
								msg.what = TahoeUtil.FAILED;
								uploadHandler.sendMessage(msg);
							} finally {
								CallogData.clearData();
								backupProgressDialog.dismiss();
							}

						}
					}.start();
				}
			}
		} else {
			Toast.makeText(this,
					getString(R.string.message_toast_datasourceempty),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void confirmAutoMethod() {
		pwdAuto = pwdAutoEt.getText().toString().trim();

		if (pwdAuto.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.contactset_pwdempty),
					Toast.LENGTH_SHORT).show();
		} else {
			if (pwdAuto.length() < 3) {
				Toast.makeText(this,
						getString(R.string.backup_pwd_less_three),
						Toast.LENGTH_SHORT).show();
			} else {
				// Each checked radio button runs its own branch in order; because the three
				// methods share one alarm, the last branch run decides the interval.
				if (dayRb.isChecked() || weekRb.isChecked()
						|| monthRb.isChecked()) {
					if (dayRb.isChecked()) {
						SharedPreference.setAutoBackupRepeat(
								getApplicationContext(),
								SharedPreference.FLAG_CALLOG, 0);
						REPEAT_CANCEL = false;
						// Besides the alarm, this call reaches getTime, which saves the hour,
						// minute and password and sets the auto-backup flag; only the repeat code
						// is saved here.
						repeatOfDay();
					}
					if (weekRb.isChecked()) {
						SharedPreference.setAutoBackupRepeat(
								getApplicationContext(),
								SharedPreference.FLAG_CALLOG, 1);
						REPEAT_CANCEL = false;
						repeatOfWeek();
					}
					if (monthRb.isChecked()) {
						SharedPreference.setAutoBackupRepeat(
								getApplicationContext(),
								SharedPreference.FLAG_CALLOG, 2);
						REPEAT_CANCEL = false;
						repeatOfMonth();
					}
					cancelAutoBtn.setEnabled(true);
					confirmAutoBtn.setEnabled(false);
					Toast.makeText(this,
							getResources().getString(R.string.contactset_setsucc),
							Toast.LENGTH_SHORT).show();
					// Copies the new auto password into the manual password box, as findView does
					// when the screen opens with a schedule already set.
					pwdManualEt.setText(pwdAuto);
				} else {
					Toast.makeText(this, getResources().getString(R.string.contactset_setrepeat),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void cancelAutoMethod() {
		// Only the flag is turned off; the stored hour, minute and password stay saved, but
		// callogSetOnCreate reads them only while the flag is true.
		SharedPreference.setAutoBackup(getApplicationContext(),
				SharedPreference.FLAG_CALLOG, false);
		REPEAT_CANCEL = true;
		// All three calls pass the cancel branch; the first one removes the shared alarm and the
		// other two find nothing left to cancel.
		repeatOfDay();
		repeatOfWeek();
		repeatOfMonth();
		Toast.makeText(this,
				getResources().getString(R.string.contactset_cancelrepeat),
				Toast.LENGTH_SHORT).show();
		cancelAutoBtn.setEnabled(false);
		confirmAutoBtn.setEnabled(true);
		pwdManualEt.setText("");
		dayRb.setChecked(false);
		weekRb.setChecked(false);
		monthRb.setChecked(false);
		pwdAutoEt.setText("");
	}

	/**
	 * Shown only after a successful upload; its button clears the manual form, so the next backup
	 * starts with no types, password or tag.
	 */
	private void alertDialog() {
		new AlertDialog.Builder(CallogBackupActivity.this)
				.setTitle(getResources().getString(R.string.alert_title))
				.setMessage(
						getResources().getString(
								R.string.callog_backup_success))
				.setPositiveButton(
						getResources().getString(
								R.string.contactout_alert_footer),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								inCb.setChecked(false);
								outCb.setChecked(false);
								missCb.setChecked(false);
								pwdManualEt.setText("");
								tagManualEt.setText("");
							}
						}).show();
	}

	private void repeatOfDay() {
		Intent intent = new Intent("com.cloud.callog.receive.REPEAT_OF_TIME");
		// Limits the broadcast to this app's own package; the receiver gets the password and URL
		// under the keys pwdOut and urlOut.
		intent.setPackage(getPackageName());
		Log.v("safeContact", "activity");
		intent.putExtra("pwdOut", pwdAuto);
		intent.putExtra("urlOut", backupUrl);
		// The day, week and month methods build equal intents with request code 0, and extras are
		// not part of PendingIntent matching. So they share one alarm: each setRepeating replaces
		// the last one, and a cancel from any of them removes it. FLAG_UPDATE_CURRENT puts this
		// call's password and URL into the shared PendingIntent.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (REPEAT_CANCEL) {
			alarms.cancel(alarmIntent);
		} else {
			alarms.setRepeating(AlarmManager.RTC_WAKEUP, getTime(),
					getIntervalDay(), alarmIntent);
		}
	}

	private void repeatOfWeek() {
		Intent intent = new Intent("com.cloud.callog.receive.REPEAT_OF_TIME");
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", pwdAuto);
		intent.putExtra("urlOut", backupUrl);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (REPEAT_CANCEL) {
			alarms.cancel(alarmIntent);
		} else {
			alarms.setRepeating(AlarmManager.RTC_WAKEUP, getTime(),
					getIntervalWeek(), alarmIntent);
		}
	}

	private void repeatOfMonth() {
		Intent intent = new Intent("com.cloud.callog.receive.REPEAT_OF_TIME");
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", pwdAuto);
		intent.putExtra("urlOut", backupUrl);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (REPEAT_CANCEL) {
			alarms.cancel(alarmIntent);
		} else {
			alarms.setRepeating(AlarmManager.RTC_WAKEUP, getTime(),
					getIntervalMonth(), alarmIntent);
		}
	}

	// Stores the chosen schedule and returns the next trigger time at the picked hour and minute
	private long getTime() {
		Date dateNow = new Date();
		// Differences from now to the picked time, which may be negative: now 14:30:20 with 09:15
		// picked gives hour -5 and min -15.
		long hour = timePkr.getCurrentHour() - dateNow.getHours();
		long min = timePkr.getCurrentMinute() - dateNow.getMinutes();
		SharedPreference.setAutoBackupHour(getApplicationContext(),
				SharedPreference.FLAG_CALLOG, timePkr.getCurrentHour());
		SharedPreference.setAutoBackupMinute(getApplicationContext(),
				SharedPreference.FLAG_CALLOG, timePkr.getCurrentMinute());
		SharedPreference.setAutoBackup(getApplicationContext(),
				SharedPreference.FLAG_CALLOG, true);
		SharedPreference.setAutoBackupPwd(getApplicationContext(),
				SharedPreference.FLAG_CALLOG, pwdAuto);
		long second = dateNow.getSeconds();
		// For that example: now plus (-5*60 - 15) minutes, minus 20 seconds, gives 09:15:00 today;
		// the milliseconds of now are kept.
		long time = dateNow.getTime() + ((hour * 60) + min) * 60 * 1000
				- second * 1000;
		// 09:15:00 today is earlier than 14:30:20, so one day is added and the first alarm fires
		// at 09:15 tomorrow; a time still ahead today is used unchanged.
		return time < dateNow.getTime() ? time + getIntervalDay() : time;
	}

	private long getIntervalDay() {
		return 24 * 60 * 60 * 1000;
	}

	private long getIntervalWeek() {
		// 604,800,000 ms still fits in an int, so this product does not overflow before it widens
		// to long.
		return 24 * 60 * 60 * 1000 * 7;
	}

	private long getIntervalMonth() {
		// The 30L makes the product a long, because 2,592,000,000 ms is too big for an int.
		return 30L * 24 * 60 * 60 * 1000;
	}
	
	/**
	 * Convenience entry point that starts this screen from any given Context with an explicit
	 * intent.
	 */
	public static void show(Context from) {
		Intent callogBackupIntent = new Intent(from,
				CallogBackupActivity.class);
		from.startActivity(callogBackupIntent);
	}
}
