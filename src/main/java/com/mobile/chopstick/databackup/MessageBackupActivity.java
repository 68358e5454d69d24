/*
 * Backs up text messages in two ways, shown as two tabs over one screen. A manual backup checks
 * the chosen message boxes and password, then a worker thread collects those messages, writes an
 * XML file and uploads it to backupUrl. The worker reports through uploadHandler, which updates
 * the screen on the UI thread. An automatic backup checks the password and repeat choice, stores a
 * repeat code and schedules a repeating broadcast alarm that carries the password and upload URL.
 * getTime saves the time, password and enabled flag, and cancelling clears the flag and removes
 * the alarm.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.data.MessageData;
import com.mobile.chopstick.databackup.util.MessageDataUtil;
import com.mobile.chopstick.databackup.util.TahoeUtil;
import com.mobile.chopstick.databackup.util.XmlUtil;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;
import com.mobile.chopstick.portal.util.CommonUtil;

import java.util.Date;

public class MessageBackupActivity extends Activity implements View.OnClickListener {
	private Button confirmManualBtn;// 手动短信备份：确认按钮
	private Button confirmAutoBtn;// 自动短信备份：启动按钮
	private Button cancelAutoBtn;// 自动短信备份：取消按钮
	private Button btnBack;
	private CheckBox receiveCb;// 短信源：收件箱
	private CheckBox sendCb;// 短信源：已发短信
	private CheckBox draftCb;// 短信源：草稿箱
	private EditText pwdManualEt;// 备份密码输入框
	private EditText tagManualEt;// 备份标签输入框
	private ProgressDialog backupProgressDialog;// 短信备份进度条
	private String pwdManual;// 手动备份：密码
	private String tagManual;// 手动备份：标签
	private EditText pwdAutoEt;// 自动备份：密码输入框
	private String pwdAuto;// 自动备份：密码
	private AlarmManager alarms;// 闹钟管理,用以发送广播
	private TimePicker timePkr;// 时间选择器
	private RadioButton dayRBtn;// 每天重复
	private RadioButton weekRBtn;// 每周重复
	private RadioButton monthRBtn;// 每月重复
	private Button btnManual;// 手动短信备份
	private Button btnAuto;// 自动备份
	private ScrollView manualBackUpView;// 手动备份表单
	private ScrollView autoBackUpView;// 自动备份表单
	private TextView messageBackUpTitle;
	private String backupUrl;// 服务器上传路径
	/**
	 * These three flags are set on the UI thread from the checkboxes just before the upload thread
	 * starts, and that thread reads them to choose which boxes to export.
	 */
	private boolean receiveBoolean = false;// 标志是否选择接受短信
	private boolean sendBoolean = false;// 标志是否选择已发短信
	private boolean draftBoolean = false;// 标志是否选择草稿短信
	/**
	 * Mode switch for the three repeatOf* methods: true makes them cancel the alarm, false makes
	 * them schedule it. Callers set it right before each call, because an earlier cancel leaves it
	 * true.
	 */
	private boolean REPEAT_CANCEL = false;// 闹钟的重复与取消方式
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * though the upload thread sends the messages. The manual button is re-enabled for every
	 * message, and any code other than SUCCESS or FAILED does nothing more.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 上传完毕，在界面中提示结果
			confirmManualBtn.setEnabled(true);
			// A screen the user has already left has no window for the dialog.
			if (msg.what == TahoeUtil.SUCCESS && !isFinishing()) {
				alertDialog();
			}
			if (msg.what == TahoeUtil.FAILED) {
				Toast.makeText(MessageBackupActivity.this,
						getString(R.string.message_backup_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(this.getResources().getString(
				R.string.messagebackup_title));
		setContentView(R.layout.messagebackup);
		manualBackUpView = (ScrollView) this.findViewById(R.id.backup);
		autoBackUpView = (ScrollView) this.findViewById(R.id.backupset);
		messageBackUpTitle = (TextView) this.findViewById(R.id.tvTitle);
		messageBackUpTitle.setVisibility(View.VISIBLE);
		messageBackUpTitle.setText(R.string.backup_label_message);
		messageBackUpTitle.setTextColor(Color.WHITE);
		btnManual = (Button) this.findViewById(R.id.btn_message_hand);
		btnManual.setTextColor(Color.parseColor("#ff7200"));
		btnManual.setBackgroundResource(R.drawable.data_style_choiced);
		btnManual.setOnClickListener(this);
		manualBackUpView.setVisibility(View.VISIBLE);
		btnAuto = (Button) this.findViewById(R.id.btn_message_auto);
		btnAuto.setOnClickListener(this);
		btnBack = (Button) this.findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText(R.string.head_back);
		btnBack.setTextColor(Color.WHITE);
		btnBack.setOnClickListener(this);
		// setupView has to run first: initData fills these views and adds listeners to them, and
		// the fields would still be null before it runs.
		setupView();
		initData();
	}

	private void setupView() {
		receiveCb = (CheckBox) this.findViewById(R.id.receive);
		sendCb = (CheckBox) this.findViewById(R.id.send);
		draftCb = (CheckBox) this.findViewById(R.id.draft);
		pwdManualEt = (EditText) this.findViewById(R.id.pwdout);
		tagManualEt = (EditText) this.findViewById(R.id.tagout);
		confirmManualBtn = (Button) this.findViewById(R.id.out);
		// The auto-backup password is reused here, so a manual backup starts with the same
		// password as the scheduled one.
		boolean isSet = SharedPreference.isAutoBackup(
				getApplicationContext(), SharedPreference.FLAG_MESSAGE);// 获取自动备份是否设置的状态量
		if (isSet) {// 如果已经设置了自动备份，将密码填入到手动备份密码框
			String pass = SharedPreference.getAutoBackupPwd(
					getApplicationContext(), SharedPreference.FLAG_MESSAGE);
			pwdManualEt.setText(pass);
		}
		timePkr = (TimePicker) this.findViewById(R.id.timePkr);// 时间选择器选择时间
		timePkr.setIs24HourView(true);
		dayRBtn = (RadioButton) this.findViewById(R.id.repeat_of_day);// 每天重复
		weekRBtn = (RadioButton) this.findViewById(R.id.repeat_of_week);// 每周重复
		monthRBtn = (RadioButton) this.findViewById(R.id.repeat_of_month);// 每月重复
		pwdAutoEt = (EditText) this.findViewById(R.id.pwd);// 密码输入框
		confirmAutoBtn = (Button) this.findViewById(R.id.start);// 启动按钮
		cancelAutoBtn = (Button) this.findViewById(R.id.cancel);// 取消按钮
	}

	private void initData() {
		String preUrl = SharedPreference.getPreUrl(getApplicationContext());
		String mailId = SharedPreference.getMail(getApplicationContext());
		String rootCap = new UserTable().getrootCap(getApplicationContext(),
				mailId);// 获取目录路径的信息
		// Plain string concatenation: with preUrl "P" and rootCap "R" the result is
		// "PR/message/?t=upload&mutable=true". Neither part gets a separator added.
		backupUrl = preUrl + rootCap + "/message" + "/?t=upload&mutable=true";
		alarms = (AlarmManager) getSystemService(ALARM_SERVICE);// 初始化闹钟管理员
		messageSetOnCreate();
		// 为各个按钮添加监听事件
		confirmManualBtn.setOnClickListener(this);
		confirmAutoBtn.setOnClickListener(this);
		cancelAutoBtn.setOnClickListener(this);
	}

	/**
	 * Repeat codes 0, 1 and 2 match the ones confirmAutoMethod stores. Any other stored value
	 * leaves every radio button unchecked. In both branches exactly one of start and cancel is
	 * enabled.
	 */
	private void messageSetOnCreate() {// 此方法用于在createview时，检查手机是否设置了自动备份短信，如果设置了，将已保存的时间、重复方式和密码填入自动备份表单
		boolean messageIsSet = SharedPreference.isAutoBackup(
				getApplicationContext(), SharedPreference.FLAG_MESSAGE);
		if (messageIsSet) {
			int hour = SharedPreference.getAutoBackupHour(
					getApplicationContext(), SharedPreference.FLAG_MESSAGE);
			int minute = SharedPreference.getAutoBackupMinute(
					getApplicationContext(), SharedPreference.FLAG_MESSAGE);
			int repeat = SharedPreference.getAutoBackupRepeat(
					getApplicationContext(), SharedPreference.FLAG_MESSAGE);
			pwdAuto = SharedPreference.getAutoBackupPwd(
					getApplicationContext(), SharedPreference.FLAG_MESSAGE);
			timePkr.setCurrentHour(hour);
			timePkr.setCurrentMinute(minute);
			if (repeat == 0) {
				dayRBtn.setChecked(true);
			} else if (repeat == 1) {
				weekRBtn.setChecked(true);
			} else if (repeat == 2) {
				monthRBtn.setChecked(true);
			}
			pwdAutoEt.setText(pwdAuto);
			confirmAutoBtn.setEnabled(false);
			cancelAutoBtn.setEnabled(true);
		} else {
			confirmAutoBtn.setEnabled(true);
			cancelAutoBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View arg0) {
		// The two tab buttons swap which ScrollView is VISIBLE and which is GONE, and move the
		// highlight. setBackgroundResource(0) removes the highlight background.
		switch (arg0.getId()) {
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
		case R.id.btn_message_hand:
			btnManual.setBackgroundResource(R.drawable.data_style_choiced);
			btnManual.setTextColor(Color.parseColor("#ff7200"));
			btnAuto.setTextColor(Color.WHITE);
			btnAuto.setBackgroundResource(0);
			manualBackUpView.setVisibility(View.VISIBLE);
			autoBackUpView.setVisibility(View.GONE);
			break;
		case R.id.btn_message_auto:
			btnManual.setBackgroundResource(0);
			btnManual.setTextColor(Color.WHITE);
			btnAuto.setTextColor(Color.parseColor("#ff7200"));
			btnAuto.setBackgroundResource(R.drawable.data_style_choiced);
			manualBackUpView.setVisibility(View.GONE);
			autoBackUpView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Checks run in a fixed order: at least one source, then a non-empty password, then a length
	 * of 3 or more after trimming. For example, " ab " trims to "ab" (length 2) and is rejected
	 * before any dialog or thread starts.
	 */
	private void confirmManualMethod() {// 生成短信XML备份文件，上传备份文件
		if (!receiveCb.isChecked() && !sendCb.isChecked()
				&& !draftCb.isChecked()) {
			Toast.makeText(MessageBackupActivity.this,
					this.getString(R.string.message_toast_datasourceempty),
					Toast.LENGTH_SHORT).show();
		} else {
			// 按当前勾选状态重新设置短信源
			receiveBoolean = false;
			// All three flags are cleared first so a box ticked in an earlier run is not exported
			// again.
			sendBoolean = false;
			draftBoolean = false;
			if (receiveCb.isChecked()) {
				receiveBoolean = true;
			}
			if (sendCb.isChecked()) {
				sendBoolean = true;
			}
			if (draftCb.isChecked()) {
				draftBoolean = true;
			}
			pwdManual = pwdManualEt.getText().toString().trim();
			// 如果密码为空直接提示
			if (pwdManual.equals("")) {
				Toast.makeText(
						MessageBackupActivity.this,
						getString(R.string.contactset_pwdempty),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (pwdManual.length() < 3) {
				Toast.makeText(MessageBackupActivity.this,
						getString(R.string.backup_pwd_less_three),
						Toast.LENGTH_SHORT).show();
				return;
			}
			tagManual = tagManualEt.getText().toString().trim();
			// The dialog is cancelable. Dismissing it does not stop the upload thread, so the button
			// stays off until uploadHandler has the result: a second backup would share MessageData.
			backupProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.message_backup_body));
			backupProgressDialog.setCancelable(true);
			confirmManualBtn.setEnabled(false);
			// Each run builds a new Message and MessageDataUtil. Sources are exported in the order
			// receive, send, draft, using the codes "1", "2" and "3" into the same
			// MessageDataUtil.
			new Thread() {
				public void run() {
					Message msg = new Message();
					// 1.创建XML备份文件
					MessageDataUtil messageData = new MessageDataUtil(
							pwdManual);
					if (receiveBoolean) {
						messageData.setMessageData(getApplicationContext(), "1");
					}
					if (sendBoolean) {
						messageData.setMessageData(getApplicationContext(), "2");
					}
					if (draftBoolean) {
						messageData.setMessageData(getApplicationContext(), "3");
					}
					// 获取文件的名字
					String fileName = CommonUtil.getXmlFileName(tagManual);
					String storePath = CommonUtil
							.getStorePath(getApplicationContext());
					// Only the target path is passed in; nothing collected above is handed to this
					// call directly.
					XmlUtil.createMessageXmlFile(storePath + fileName);// 注意需要传入路径名
					// 2.上传文件，未抛出异常即为成功
					try {
						TahoeUtil
								.upLoad(backupUrl, storePath + fileName);
						msg.what = TahoeUtil.SUCCESS;
						uploadHandler.sendMessage(msg);
					} catch (Exception e) {
						msg.what = TahoeUtil.FAILED;
						uploadHandler.sendMessage(msg);
					} finally {
						// Runs whatever the outcome, so the collected message data is emptied and
						// the progress dialog closed after both success and failure.
						MessageData.clearData();
						backupProgressDialog.dismiss();
					}
				}
			}.start();
		}
	}

	/**
	 * Checks come first: a non-empty password of 3 or more characters after trimming, then a
	 * chosen repeat mode. The repeat code is stored and the alarm set only after both pass.
	 */
	private void confirmAutoMethod() {
		// 读取输入的密码，校验后设置自动备份
		pwdAuto = pwdAutoEt.getText().toString().trim();
		if (pwdAuto.equals("")) {
			Toast.makeText(this,
					this.getResources().getString(R.string.contactset_pwdempty),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (pwdAuto.length() < 3) {
			Toast.makeText(MessageBackupActivity.this,
					getString(R.string.backup_pwd_less_three),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!dayRBtn.isChecked() && !weekRBtn.isChecked()
				&& !monthRBtn.isChecked()) {
			Toast.makeText(
					this,
					this.getResources()
							.getString(R.string.contactset_setrepeat),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 如果设置的是每天重复
		if (dayRBtn.isChecked()) {
			// Stored before scheduling so messageSetOnCreate can check the matching radio button
			// on the next launch.
			SharedPreference.setAutoBackupRepeat(getApplicationContext(),
					SharedPreference.FLAG_MESSAGE, 0);// 0代表每天重复
			// Needed because a previous cancel leaves REPEAT_CANCEL true, and repeatOfDay would
			// then cancel instead of schedule.
			REPEAT_CANCEL = false;
			repeatOfDay();// 开闹钟，每天重复
		}
		// 如果设置的是每周重复
		if (weekRBtn.isChecked()) {
			SharedPreference.setAutoBackupRepeat(getApplicationContext(),
					SharedPreference.FLAG_MESSAGE, 1);// 1代表每周重复
			REPEAT_CANCEL = false;
			repeatOfWeek();// 开闹钟，每周重复
		}
		// 如果设置的是每月重复
		if (monthRBtn.isChecked()) {
			SharedPreference.setAutoBackupRepeat(getApplicationContext(),
					SharedPreference.FLAG_MESSAGE, 2);// 2代表每月重复
			REPEAT_CANCEL = false;
			repeatOfMonth();// 开闹钟，每月重复
		}
		// 设置完毕之后，重置自动备份按钮
		cancelAutoBtn.setEnabled(true);
		confirmAutoBtn.setEnabled(false);
		Toast.makeText(this,
				this.getResources().getString(R.string.contactset_setsucc),
				Toast.LENGTH_SHORT).show();
		// Copies the new auto password into the manual form, as setupView does at startup.
		pwdManualEt.setText(pwdAuto);
	}

	/**
	 * The flag is cleared before the three calls. With REPEAT_CANCEL true they only call cancel
	 * and never reach getTime, which would set the flag back to true. The stored hour, minute,
	 * password and repeat code stay saved, but messageSetOnCreate reads them only while the flag
	 * is true.
	 */
	private void cancelAutoMethod() {
		SharedPreference.setAutoBackup(getApplicationContext(),
				SharedPreference.FLAG_MESSAGE, false);
		REPEAT_CANCEL = true;
		repeatOfDay();// 取消闹钟，每天重复
		repeatOfWeek();// 取消闹钟，每周重复
		repeatOfMonth();// 取消闹钟，每月重复
		Toast.makeText(this,
				this.getResources().getString(R.string.contactset_cancelrepeat),
				Toast.LENGTH_SHORT).show();
		// Returns the form to the same state that messageSetOnCreate shows when no backup is set.
		// The time picker keeps its last value.
		cancelAutoBtn.setEnabled(false);
		confirmAutoBtn.setEnabled(true);
		pwdManualEt.setText("");
		pwdAutoEt.setText("");
		dayRBtn.setChecked(false);
		weekRBtn.setChecked(false);
		monthRBtn.setChecked(false);
	}

	/**
	 * Called only from uploadHandler on success. Pressing its button resets the whole manual form.
	 */
	private void alertDialog() {
		new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(R.string.alert_title))
				.setMessage(
						this.getResources().getString(
								R.string.message_backup_success))
				.setPositiveButton(
						this.getResources().getString(
								R.string.contactout_alert_footer),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								pwdManualEt.setText("");
								tagManualEt.setText("");
								receiveCb.setChecked(false);
								sendCb.setChecked(false);
								draftCb.setChecked(false);
							}
						}).show();
	}

	/**
	 * setPackage limits the broadcast to receivers in this app. The alarm first fires at getTime()
	 * and then once per interval. RTC_WAKEUP measures wall-clock time and wakes the device.
	 */
	private void repeatOfDay() {// 设置或取消闹钟的重复
		Intent intent = new Intent("com.cloud.message.receive.REPEAT_OF_TIME");
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", this.pwdAuto);
		intent.putExtra("urlOut", this.backupUrl);
		// All three repeatOf* methods build the same action, package, extras and request code 0.
		// They therefore match one PendingIntent, so setting one schedule replaces any earlier
		// one, and cancel from any of them removes it. FLAG_UPDATE_CURRENT gives that PendingIntent
		// this call's password and URL.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (REPEAT_CANCEL) {
			alarms.cancel(alarmIntent);
		} else {
			// getTime is evaluated only on this branch, and it is what saves the auto-backup
			// settings.
			alarms.setRepeating(AlarmManager.RTC_WAKEUP, this.getTime(),
					this.getIntervalDay(), alarmIntent);
		}
	}

	/**
	 * Same as repeatOfDay except for the interval, which is 7 days.
	 */
	private void repeatOfWeek() {// 设置或取消闹钟的重复
		// 设置要广播的内容
		Intent intent = new Intent("com.cloud.message.receive.REPEAT_OF_TIME");
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", this.pwdAuto);
		intent.putExtra("urlOut", this.backupUrl);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (REPEAT_CANCEL) {
			alarms.cancel(alarmIntent);
		} else {
			alarms.setRepeating(AlarmManager.RTC_WAKEUP, this.getTime(),
					this.getIntervalWeek(), alarmIntent);
		}

	}

	/**
	 * Same as repeatOfDay except for the interval, which is getIntervalMonth's fixed 30 days
	 * rather than a calendar month.
	 */
	private void repeatOfMonth() {// 设置或取消闹钟的重复
		// 设置要广播的内容
		Intent intent = new Intent("com.cloud.message.receive.REPEAT_OF_TIME");
		intent.setPackage(getPackageName());
		intent.putExtra("pwdOut", this.pwdAuto);
		intent.putExtra("urlOut", this.backupUrl);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (REPEAT_CANCEL) {
			alarms.cancel(alarmIntent);
		} else {
			alarms.setRepeating(AlarmManager.RTC_WAKEUP, this.getTime(),
					this.getIntervalMonth(), alarmIntent);
		}
	}

	/**
	 * Besides computing the trigger time, this saves the chosen hour, minute, the enabled flag and
	 * pwdAuto, so every call from a repeatOf* method with REPEAT_CANCEL false also persists the
	 * auto-backup settings. Example: at 14:20:35 with 09:05 picked, hour = -5 and min = -15, so
	 * now minus 315 minutes minus 35 seconds is 09:05:00 today. A time earlier than now is moved
	 * to the next day, so the result is 09:05:00 tomorrow.
	 */
	private long getTime() {// 保存自动备份设置，并返回所选时刻下一次到来的毫秒表示
		// Date's getHours, getMinutes and getSeconds read the device's local time zone, the same
		// clock the time picker shows.
		Date dateNow = new Date();
		long hour = timePkr.getCurrentHour() - dateNow.getHours();
		long min = timePkr.getCurrentMinute() - dateNow.getMinutes();
		// 如果用户设置完毕，将开关、时、分均存入到SP中去
		SharedPreference.setAutoBackupHour(getApplicationContext(),
				SharedPreference.FLAG_MESSAGE, timePkr.getCurrentHour());
		SharedPreference
				.setAutoBackupMinute(getApplicationContext(),
						SharedPreference.FLAG_MESSAGE,
						timePkr.getCurrentMinute());
		SharedPreference.setAutoBackup(getApplicationContext(),
				SharedPreference.FLAG_MESSAGE, true);
		SharedPreference.setAutoBackupPwd(getApplicationContext(),
				SharedPreference.FLAG_MESSAGE, pwdAuto);
		long second = dateNow.getSeconds();
		// Seconds are removed but milliseconds are not, so the result keeps now's millisecond
		// part. If the current minute is picked at 14:20:00.400, time equals now exactly and is
		// not moved to tomorrow.
		long time = dateNow.getTime() + ((hour * 60) + min) * 60 * 1000 - second
				* 1000;// 当前时间加上与所选时分的差值，秒数归零
		return time < dateNow.getTime() ? time + getIntervalDay() : time;
	}

	private long getIntervalDay() {// 获取1天的毫秒表示
		// 86,400,000 fits in an int, so int arithmetic is exact here.
		return 24 * 60 * 60 * 1000;// 1天的间隔
	}

	private long getIntervalWeek() {// 获取1周的毫秒表示
		// 604,800,000 is still below the int maximum of 2,147,483,647.
		return 7 * 24 * 60 * 60 * 1000;// 1周的间隔
	}

	private long getIntervalMonth() {// 获取1个月（30天）的毫秒表示
		// 2,592,000,000 is above the int maximum, so the 30L makes the whole product use long
		// arithmetic instead of wrapping.
		return 30L * 24 * 60 * 60 * 1000;
	}

	/**
	 * The intent carries no new-task flag, so callers pass an Activity as the context.
	 */
	public static void show(Context context) {
		Intent messageBackupIntent = new Intent(context,
				MessageBackupActivity.class);
		context.startActivity(messageBackupIntent);
	}
}
