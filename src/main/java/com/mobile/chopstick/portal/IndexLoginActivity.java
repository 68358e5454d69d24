/*
 * Login screen that checks a mail address and password, then signs in on a background task and
 * stores the outcome. A sign-in request from the button or the Enter key goes through
 * signinMethod, which validates the input and starts a LoginTask with the values packed into
 * TaskParams. The task calls the web service and, on success, writes preferences and the user
 * table. mLoginTaskListener reacts to the task's phases by disabling and re-enabling the form and
 * reporting through TaskFeedback. The shared field mLoginTask prevents two attempts from running
 * at once, and onResume closes the screen once a login has been recorded.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.util.SimpleCryptoUtil;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;
import com.mobile.chopstick.portal.task.GenericTask;
import com.mobile.chopstick.portal.task.TaskAdapter;
import com.mobile.chopstick.portal.task.TaskFeedback;
import com.mobile.chopstick.portal.task.TaskListener;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.TextUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class IndexLoginActivity extends Activity implements View.OnClickListener {
	private EditText etMail;
	private EditText etPassword;
	private Button btnSign;
	private TextView tvProgress;
	private Button btnRegister;
	private TextView tvGetpwd;
	private String mMail;
	private String mPassword;
	private TextView tvTitle;
	private CheckBox remberCheckBox;
	private CheckBox loginAutoCheckBox;
	/**
	 * The most recent login task. signinMethod reads its status so that only one attempt runs at a
	 * time, and the listener cancels it when the user cancels.
	 */
	private GenericTask mLoginTask;

	/**
	 * Created in setupView and used from the background thread to store the per-mail value after a
	 * successful login.
	 */
	private UserTable userTable;

	/**
	 * Enter and DPAD center are consumed on both key-down and key-up, but sign-in starts only on
	 * ACTION_UP, so one press makes one attempt. Returning true keeps the password field from
	 * handling these keys itself.
	 */
	private View.OnKeyListener enterKeyHandler = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bKeyEvent = false;
			if (keyCode == KeyEvent.KEYCODE_ENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					signinMethod();
				}
				bKeyEvent = true;
			}
			return bKeyEvent;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
		showNetConnection();
	}

	private void setupView() {
		setContentView(R.layout.login);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.login_head_title);
		tvTitle.setVisibility(View.VISIBLE);
		etMail = (EditText) findViewById(R.id.mail_edit);
		etPassword = (EditText) findViewById(R.id.password_edit);
		btnSign = (Button) findViewById(R.id.login_btn_login);
		tvProgress = (TextView) findViewById(R.id.progress_text);
		btnRegister = (Button) findViewById(R.id.ibtnSearch);
		btnRegister.setText(getString(R.string.register_label_register));
		btnRegister.setVisibility(View.VISIBLE);
		tvGetpwd = (TextView) findViewById(R.id.getpwd_link);
		etPassword.setOnKeyListener(enterKeyHandler);
		btnSign.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvGetpwd.setOnClickListener(this);
		remberCheckBox = (CheckBox) findViewById(R.id.rember_pwd);
		loginAutoCheckBox = (CheckBox) findViewById(R.id.login_auto);
		// Turning on auto login forces remember-password on. This listener does not stop the user
		// from unchecking remember-password afterwards.
		loginAutoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (loginAutoCheckBox.isChecked()
						&& !remberCheckBox.isChecked()) {
					remberCheckBox.setChecked(true);
				}
			}
		});
		// The saved mail and password are filled in only when the remember flag is set.
		if (SharedPreference.isRememberPwd(getApplicationContext())) {
			remberCheckBox.setChecked(true);
			etMail.setText(SharedPreference
					.getMail(getApplicationContext()));
			etPassword.setText(SharedPreference
					.getPwd(getApplicationContext()));
		}
		// setChecked fires the listener above, so a saved auto-login flag without a saved remember
		// flag still ends up with both boxes checked.
		if (SharedPreference
				.isAutoLogin(getApplicationContext())) {
			loginAutoCheckBox.setChecked(true);
		}

		userTable = new UserTable();
	}

	/**
	 * Only warns the user. Signing in is still allowed without a connection.
	 */
	private void showNetConnection() {
		if (!ZLAndroidApplication
				.hasConnection(getApplicationContext())) {
			Toast.makeText(this, getString(R.string.login_status_no_network),
					Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnSearch:
			RegisterActivity.show(this);
			break;
		case R.id.login_btn_login:
			signinMethod();
			break;
		case R.id.getpwd_link:
			RetrievePwdActivity.show(this);
			break;
		}

	}

	private void signinMethod() {
		mMail = etMail.getText().toString().trim();
		mPassword = etPassword.getText().toString().trim();
		// If an attempt is still RUNNING, the request is ignored with no message.
		if (mLoginTask == null
				|| mLoginTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (TextUtil.isEmpty(mMail) || TextUtil.isEmpty(mPassword)) {
				updateProgress(getString(R.string.login_status_null_username_or_password));
			} else if (!TextUtil.checkEmail(mMail)) {
				updateProgress(getString(R.string.login_status_mail_wrong));
			} else {
				// The checkbox states are captured at click time, so toggling them during the
				// request does not change this attempt.
				boolean rememberPwdBol;
				if (remberCheckBox.isChecked()) {
					rememberPwdBol = true;
				} else {
					rememberPwdBol = false;
				}

				boolean loginAutoBol;
				if (loginAutoCheckBox.isChecked()) {
					loginAutoBol = true;
				} else {
					loginAutoBol = false;
				}
				// A new task is built for each attempt because an AsyncTask instance can execute
				// only once.
				mLoginTask = new LoginTask();
				mLoginTask.setListener(mLoginTaskListener);
				TaskParams params = new TaskParams();
				params.put("mail", mMail);
				params.put("password", mPassword);
				params.put("rememberPwd", rememberPwdBol);
				params.put("autoLogin", loginAutoBol);
				mLoginTask.execute(params);

			}
		}
	}

	private void updateProgress(String msg) {
		tvProgress.setText(msg);
	}

	/**
	 * Undoes disableLogin. It is called after failure or cancel so the user can retry.
	 */
	private void enableLogin() {
		etMail.setEnabled(true);
		etPassword.setEnabled(true);
		btnSign.setEnabled(true);
		btnRegister.setClickable(true);
		tvGetpwd.setClickable(true);
	}

	private void disableLogin() {
		etMail.setEnabled(false);
		etPassword.setEnabled(false);
		btnSign.setEnabled(false);
		btnRegister.setClickable(false);
		tvGetpwd.setClickable(false);
	}

	/**
	 * msg starts as the generic failure text and is overwritten by each failing branch. The
	 * listener reads it through getMsg when the result is not OK.
	 */
	private class LoginTask extends GenericTask {
		private String msg = getString(R.string.login_status_failure);

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			publishProgress(getString(R.string.login_status_logging_in));
			try {
				String mail = param.getString("mail");
				String password = param.getString("password");
				boolean rememberPwd = param.getBoolean("rememberPwd");
				boolean autoLogin = param.getBoolean("autoLogin");

				// The server receives the MD5 string of the trimmed password, never the password
				// text.
				String loginResult = WebServiceUtil.login(
						getApplicationContext(), mail, CommonUtil
								.getMD5Str(password));
				// "9" selects the invalid-credentials message and "8" the service error message.
				// Any other reply must split on '^' into exactly two parts, for example "X^Y"
				// gives rootCap "X" and pre "Y". A reply such as "X" gives one part and falls
				// through to the service error message.
				if (loginResult.equals("9")) {
					msg = getString(R.string.login_status_invalid_username_or_password);
				} else if (loginResult.equals("8")) {
					msg = getString(R.string.service_net_error);
				} else {
					if (loginResult.split("\\^").length == 2) {
						// Preferences are written only after the reply has the two-part shape.
						if (autoLogin) {
							SharedPreference
									.setAutoLogin(getApplicationContext(), true);
						} else {
							SharedPreference.setAutoLogin(getApplicationContext(),
									false);
						}
						if (rememberPwd) {
							SharedPreference.setRememberPwd(
									getApplicationContext(), true);
							SharedPreference.setPwd(getApplicationContext(),
									password);
						} else {
							SharedPreference.setRememberPwd(
									getApplicationContext(), false);
							SharedPreference.setPwd(getApplicationContext(), "");
						}
						String rootCap = loginResult.split("\\^")[0];
						String pre = loginResult.split("\\^")[1];
						// The first part is decrypted with the plain password as the key. If this
						// or any later call throws, the catch branch returns FAILED even though
						// the settings above are already saved.
						rootCap = SimpleCryptoUtil.decrypt(password, rootCap);
						SharedPreference.setPreUrl(getApplicationContext(),
								pre);
						// insert or update
						if (userTable.hasUser(getApplicationContext(), mail)) {
							userTable.update(getApplicationContext(), mail,
									rootCap);
						} else {
							userTable.add(getApplicationContext(), mail, rootCap);
						}
						// Once this flag is set, onResume closes the login screen on any later
						// resume.
						SharedPreference
								.setHasLogin(getApplicationContext(), true);
						SharedPreference.setMail(getApplicationContext(), mail);
						SharedPreference.setUserToken(getApplicationContext(),
								CommonUtil.getMD5Str(password));
						SharedPreference.setLastestEbook(
								getApplicationContext(), "");
						SharedPreference.setLastestMobileNews(
								getApplicationContext(), "");

						// The profile call's return value is unused. An exception from it still
						// sends the attempt to the catch branch.
						WebServiceUtil.getProfile(getApplicationContext(), mail, CommonUtil
								.getMD5Str(password));
						return TaskResult.OK;
					}
					// Reached only when the reply did not split into two parts.
					msg = getString(R.string.service_net_error);

				}
				// The failure text is published so onProgressUpdate shows it in tvProgress.
				publishProgress(msg);
				return TaskResult.FAILED;
			} catch (Exception ex) {
				msg = getString(R.string.login_status_network_or_connection_error);
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (SharedPreference.isHasLogin(getApplicationContext())) {
			finish();
		}
	}

	private TaskListener mLoginTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// A cancel reported by TaskFeedback takes precedence over the result. The form is
			// reset and the task is cancelled if it is still running.
			if (TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE,
					IndexLoginActivity.this).hasCancel()) {
				updateProgress("");
				enableLogin();
				if (mLoginTask != null
						&& mLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
					mLoginTask.cancel(true);
				}
			} else {
				if (result == TaskResult.OK) {
					TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE,
							IndexLoginActivity.this).success("");
					// The screen finishes after opening the tab activity, so pressing back from
					// there does not return to login.
					ChopstickTabActivity.show(IndexLoginActivity.this, 1);
					finish();
				} else {
					TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE,
							IndexLoginActivity.this).failed(
							((LoginTask) task).getMsg());
					enableLogin();
				}
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// The form is locked before the background work starts, which blocks edits and a
			// second click during the request.
			disableLogin();
			TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE,
					IndexLoginActivity.this).start(
					getString(R.string.login_status_logging_in));
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			// Cancellation is checked again on every progress message. This lets a cancel take
			// effect before the task finishes.
			if (TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE,
					IndexLoginActivity.this).hasCancel()) {
				updateProgress("");
				enableLogin();
				if (mLoginTask != null
						&& mLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
					mLoginTask.cancel(true);
				}
			} else {
				updateProgress((String) param);
			}
		}

		@Override
		public void onCancelled(GenericTask task) {
			TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE,
					IndexLoginActivity.this).cancel();
			enableLogin();
		}
	};

	public static void show(Context context) {
		Intent loginIntent = new Intent(context, IndexLoginActivity.class);
		context.startActivity(loginIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by a confirmation dialog. The negative button only closes
		// the dialog, and the positive button finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.alert_dialog_body))
					.setNegativeButton(getString(R.string.alert_dialog_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(getString(R.string.alert_dialog_confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
	}

}
