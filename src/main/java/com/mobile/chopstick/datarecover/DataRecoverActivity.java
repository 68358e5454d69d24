/*
 * Restores contacts, messages or call-log entries from a backup version chosen on an earlier
 * screen. show() starts the activity with that version and a flag naming the kind of data.
 * setupView turns these into a download URL built from stored preferences and the user's rootCap.
 * On confirm, after the password and restore method are checked, a background thread downloads the
 * XML file with TahoeUtil and parses it through XmlUtil into the shared static data store. It then
 * decrypts each record with the password, writes it to the device according to the method, clears
 * the store and deletes the local file. The thread reports its outcome to the recoverMessage
 * handler as code 1 (done), 2 (empty version) or 3 (shown as a password error).
 */
package com.mobile.chopstick.datarecover;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mobile.chopstick.databackup.util.SimpleCryptoUtil;
import com.mobile.chopstick.databackup.util.TahoeUtil;
import com.mobile.chopstick.databackup.util.XmlUtil;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;
import com.mobile.chopstick.portal.util.CommonUtil;

import java.io.File;
import java.util.List;

public class DataRecoverActivity extends Activity implements View.OnClickListener {
	private TextView recoverTitleTv;
	private EditText pwdEt;
	private Button confirmBtn;
	private RadioButton diffRBtn, deleRBtn, plusRBtn;
	private ProgressDialog dataRecoverProgressDialog;

	/**
	 * Set in setupView for the three known flags only; any other flag leaves it null.
	 */
	private String dataRecoverUrl;
	private String activity_flag;// current activity flag;
	private String selectVersion;// user select version date;
	private String pwd;
	/**
	 * 0 adds only backup records not already on the device. 1 deletes the device's records of that
	 * kind, then adds all. 2 adds all without checking. 3 means no button was checked.
	 */
	private int choseMethod = 0;// chose a method that ways:different,delete,plus

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_recover);

		Bundle bundle = getIntent().getExtras();
		// Expects the two extras put by show(). An intent with no extras gives a null bundle here.
		selectVersion = bundle.getString("seleVer");
		activity_flag = bundle.getString("flag");
		setupView();
	}

	private void setupView() {
		recoverTitleTv = (TextView) findViewById(R.id.recoverTitle);
		pwdEt = (EditText) findViewById(R.id.pwdin);
		confirmBtn = (Button) findViewById(R.id.in);
		diffRBtn = (RadioButton) findViewById(R.id.diff_method);
		deleRBtn = (RadioButton) findViewById(R.id.dele_method);
		plusRBtn = (RadioButton) findViewById(R.id.plus_method);

		confirmBtn.setOnClickListener(this);

		String preUrl = SharedPreference.getPreUrl(getApplicationContext());
		String mailId = SharedPreference.getMail(getApplicationContext());
		String rootCap = new UserTable().getrootCap(getApplicationContext(),
				mailId);
		
		if(activity_flag.equals(DataVersionActivity.CONTACT_ACTIVITY)){
			setTitle(getString(R.string.titlein));
			recoverTitleTv.setText(getString(R.string.titlein));
			// No separator goes between preUrl and rootCap. With preUrl "P", rootCap "R" and
			// version "V", the result is "PR/contact/V".
			dataRecoverUrl = preUrl + rootCap + "/contact/" + selectVersion;
		}else if (activity_flag.equals(DataVersionActivity.MESSAGE_ACTIVITY)) {
			setTitle(getString(R.string.message_recover_title));
			recoverTitleTv.setText(getString(R.string.message_recover_title));
			dataRecoverUrl = preUrl + rootCap + "/message/" + selectVersion;
		}else if (activity_flag.equals(DataVersionActivity.CALLOG_ACTIVITY)) {
			setTitle(getString(R.string.callog_recover_title));
			recoverTitleTv.setText(getString(R.string.callog_recover_title));
			dataRecoverUrl = preUrl + rootCap + "/callog/" + selectVersion;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.in:
			confirmRecoverMethod();
			break;
		default:
			break;
		}
	}

	private void confirmRecoverMethod() {
		pwd = pwdEt.getText().toString().trim();

		// password can't be empty
		if (pwd.equals("")) {
			Toast.makeText(DataRecoverActivity.this, getString(R.string.pwdin),
					Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 3) {
			Toast.makeText(DataRecoverActivity.this,
					getString(R.string.recover_input_pwd_error),
					Toast.LENGTH_SHORT).show();
		} else {
			// The first checked button in this order sets the method. If none is checked, the
			// value becomes 3 and only a toast is shown, with no restore started.
			if (diffRBtn.isChecked()) {
				choseMethod = 0;
			} else if (deleRBtn.isChecked()) {
				choseMethod = 1;
			} else if (plusRBtn.isChecked()) {
				choseMethod = 2;
			} else {
				choseMethod = 3;
			}
			if (choseMethod == 3) {
				Toast.makeText(DataRecoverActivity.this,
						getString(R.string.select_method), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The dialog is indeterminate and cancelable. Cancelling it only hides it: the
				// thread keeps running, and its finally block still calls dismiss().
				dataRecoverProgressDialog = ProgressDialog
						.show(DataRecoverActivity.this,
								null,
								getResources().getString(
										R.string.contactrecover_progress_apply),
								true);
				dataRecoverProgressDialog.setCancelable(true);

				// Download, decryption and device writes run off the UI thread. Results come back
				// through recoverMessage, whose handleMessage runs where toasts and dialogs can be
				// shown.
				new Thread() {
					@Override
					public void run() {
						// One Message is prepared for the final result. The download catches send
						// copies made by Message.obtain(msg), because a Message can be queued only
						// once and msg is still sent at the end.
						Message msg = new Message();
						String storePath = CommonUtil
								.getStorePath(getApplicationContext());

						try {
							int dataCount = 0;
							if (activity_flag.equals(DataVersionActivity.CONTACT_ACTIVITY)) {
								try {
									TahoeUtil.getSpecificFile(dataRecoverUrl, storePath+"contact.xml");
									XmlUtil.parseContactXmlFile(storePath+"contact.xml");
								} catch (Exception e) {
									msg.what = 3;// pwd error
									recoverMessage.sendMessage(Message.obtain(msg));
								}
								String nameStr = "";
								String mobilenumberStr = "";
								String worknumberStr = "";
								String homenumberStr = "";
								dataCount = ContactData.getCount();
								ContactDataUtil contactDataUtil = new ContactDataUtil();
								List<String> name = ContactData.getName();
								List<String> mobile = ContactData.getMobileNumber();
								List<String> work = ContactData.getWorkNumber();
								List<String> home = ContactData.getHomeNumber();

								// Deletion waits for records and for the first one to decrypt, so a
								// failed download or a wrong password leaves the device's contacts.
								if (choseMethod == 1 && dataCount > 0) {
									// The decrypted value is discarded; only a thrown exception
									// matters here.
									SimpleCryptoUtil.decrypt(pwd, name.get(0));
									DeleteMobileDataUtil.deleteAllContact(getApplicationContext());
								} 
								for (int i = 0; i < dataCount; i++) {
									// A decrypt failure (a wrong password) ends the restore with the
									// password error before this record is written.
									try {
										nameStr = SimpleCryptoUtil.decrypt(pwd, name.get(i));
										mobilenumberStr = SimpleCryptoUtil.decrypt(pwd,mobile.get(i));
										worknumberStr = SimpleCryptoUtil.decrypt(pwd, work.get(i));
										homenumberStr = SimpleCryptoUtil.decrypt(pwd, home.get(i));
									} catch (Exception e) {
										throw e;
									}
									
									// The device list is fetched again for each record, so records
									// added earlier in this loop count as present. For example,
									// name "A", mobile "1" and empty work and home give "A1", and
									// that record is skipped if the list holds an equal string.
									if (choseMethod == 0) {
										String str = nameStr+ mobilenumberStr + worknumberStr+ homenumberStr;
										List<String> contactStr = new ContactDataInfo(getApplicationContext()).getContactDataString();
										if(!contactStr.contains(str)){
											contactDataUtil.contactRecover(getApplicationContext(),nameStr, mobilenumberStr,worknumberStr,homenumberStr);
										}
									}
									// Methods 1 and 2 both add every record. They differ only in
									// the deletion done before the loop for method 1.
									if (choseMethod == 1) {
										contactDataUtil.contactRecover(getApplicationContext(),nameStr, mobilenumberStr,worknumberStr,homenumberStr);
									}
									if (choseMethod == 2) {
										contactDataUtil.contactRecover(getApplicationContext(),nameStr, mobilenumberStr,worknumberStr,homenumberStr);
									}
								}
								// Clearing the store and deleting the downloaded file lets the
								// next restore start from empty. File.delete returns false rather
								// than throwing when the file is absent.
								ContactData.clearData();
								new File(storePath+"contact.xml").delete();
							} else if(activity_flag.equals(DataVersionActivity.MESSAGE_ACTIVITY)){
								String typeStr = "";
								String addressStr = "";
								String bodyStr = "";
								String dateStr = "";
								// Same steps as the contact branch for the four message fields.
								// messageBackup is the call that writes each decrypted record to
								// the device.
								MessageDataUtil messageDataUtil = new MessageDataUtil();
								
								try {
									TahoeUtil.getSpecificFile(dataRecoverUrl, storePath+"message.xml");
									XmlUtil.parseMessageXmlFile(storePath+"message.xml");
								} catch (Exception e) {
									msg.what = 3;// pwd error
									recoverMessage.sendMessage(Message.obtain(msg));
								}
								dataCount = MessageData.getCount();
								List<String> type = MessageData.getType();
								List<String> address = MessageData.getAddress();
								List<String> body = MessageData.getBody();
								List<String> date = MessageData.getDate();

								if (choseMethod == 1 && dataCount > 0) {
									SimpleCryptoUtil.decrypt(pwd, type.get(0));
									DeleteMobileDataUtil.deleteAllMessage(getApplicationContext());
								}
								for (int i = 0; i < dataCount; i++) {
									try {
										typeStr = SimpleCryptoUtil.decrypt(pwd,type.get(i));
										addressStr = SimpleCryptoUtil.decrypt(pwd,address.get(i));
										bodyStr = SimpleCryptoUtil.decrypt(pwd,body.get(i));
										dateStr = SimpleCryptoUtil.decrypt(pwd,date.get(i));
									} catch (Exception e) {
										throw e;
									}

									if (choseMethod == 0) {
										// The duplicate key joins the fields in the order type,
										// address, body, date.
										String str = typeStr + addressStr+ bodyStr + dateStr;
										List<String> messageStr = new MessageDataInfo(getApplicationContext()).getMessageDataString();
										if(!messageStr.contains(str)){
											messageDataUtil.messageBackup(getApplicationContext(),typeStr, addressStr,bodyStr, dateStr);
										}
									}
									if (choseMethod == 1) {
										messageDataUtil.messageBackup(getApplicationContext(),typeStr, addressStr,bodyStr, dateStr);
									}
									if (choseMethod == 2) {
										messageDataUtil.messageBackup(getApplicationContext(),typeStr, addressStr,bodyStr, dateStr);
									}
								}
								MessageData.clearData();
								new File(storePath+"message.xml").delete();
								
							} else if(activity_flag.equals(DataVersionActivity.CALLOG_ACTIVITY)){
								String typeStr = "";
								String numberStr = "";
								String dateStr = "";
								CallogDataUtil callogDataUtil = new CallogDataUtil();

								try {
									TahoeUtil.getSpecificFile(dataRecoverUrl, storePath+"callog.xml");
									XmlUtil.parseCallogXmlFile(storePath+"callog.xml");
								} catch (Exception e) {
									msg.what = 3;// pwd error
									recoverMessage.sendMessage(Message.obtain(msg));
								}
								dataCount = CallogData.getCount();
								List<String> type = CallogData.getType();
								List<String> number = CallogData.getNumber();
								List<String> date = CallogData.getDate();

								if (choseMethod == 1 && dataCount > 0) {
									SimpleCryptoUtil.decrypt(pwd, type.get(0));
									DeleteMobileDataUtil.deleteAllCallog(getApplicationContext());
								} 
								for (int i = 0; i < dataCount; i++) {
									try {
										typeStr = SimpleCryptoUtil.decrypt(pwd,type.get(i));
										numberStr = SimpleCryptoUtil.decrypt(pwd,number.get(i));
										dateStr = SimpleCryptoUtil.decrypt(pwd,date.get(i));
									} catch (Exception e) {
										throw e;
									}

									if (choseMethod == 0) {
										String str = typeStr + numberStr+dateStr;
										List<String> callogStr = new CallogDataInfo(getApplicationContext()).getCallogDataString();
										if(!callogStr.contains(str)){
											callogDataUtil.callogBackup(getApplicationContext(),typeStr, numberStr,dateStr);
										}
									}
									if (choseMethod == 1) {
										callogDataUtil.callogBackup(getApplicationContext(),typeStr, numberStr,dateStr);
									}
									if (choseMethod == 2) {
										callogDataUtil.callogBackup(getApplicationContext(),typeStr, numberStr,dateStr);
									}
								}
								CallogData.clearData();
								new File(storePath+"callog.xml").delete();
							}

							// A version with no records gives code 2. So does a flag matching none
							// of the three branches, since dataCount stays 0.
							if (dataCount == 0) {
								msg.what = 2;
								recoverMessage.sendMessage(msg);
							} else {
								msg.what = 1;
								recoverMessage.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The records parsed before a wrong password stopped the restore must not
							// add to those of the next try.
							ContactData.clearData();
							MessageData.clearData();
							CallogData.clearData();
							msg.what = 3;// pwd error
							recoverMessage.sendMessage(msg);
						} finally {
							// Runs on success, on an empty version and after any exception, so the
							// progress dialog is closed in every case.
							dataRecoverProgressDialog.dismiss();
						}
					};
				}.start();
			}
		}
	}

	/**
	 * Created during field initialisation with the no-argument constructor, so it is bound to the
	 * Looper of the thread constructing the activity. That lets the worker thread's messages be
	 * handled there.
	 */
	private Handler recoverMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A screen the user has already left has no window for the dialog.
			if (msg.what == 1 && !isFinishing()) {
				alertDialog();
			}
			if (msg.what == 2) {
				// no data in the selected version
				Toast.makeText(DataRecoverActivity.this,
						getString(R.string.contactrecover_toast_versionempty),
						Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 3) {
				// pwd error
				Toast.makeText(DataRecoverActivity.this,
						getString(R.string.recover_input_pwd_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Confirming the success dialog opens DataRecoverMainActivity and finishes this screen.
	 * Dismissing it another way leaves the user here.
	 */
	public void alertDialog() {
		new AlertDialog.Builder(DataRecoverActivity.this)
				.setTitle(getString(R.string.alert_title))
				.setMessage(getString(R.string.contactrecover_alert_success))
				.setPositiveButton(
						getString(R.string.contactout_alert_footer),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										DataRecoverActivity.this,
										DataRecoverMainActivity.class);
								startActivity(intent);
								finish();
							}
						}).show();
	}

	/**
	 * Puts the extras under the same "seleVer" and "flag" keys that onCreate reads back, so a
	 * caller only supplies the version and one of the DataVersionActivity flags.
	 */
	public static void show(Context context, String seleVer, String flag) {
		Intent dataRecoverIntent = new Intent(context,
				DataRecoverActivity.class);
		dataRecoverIntent.putExtra("seleVer", seleVer);
		dataRecoverIntent.putExtra("flag", flag);
		context.startActivity(dataRecoverIntent);
	}
}
