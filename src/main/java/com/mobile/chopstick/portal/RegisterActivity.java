/*
 * Gathers a new account's email, nickname, password, phone number and gender, checks them on the
 * UI thread, and hands them to a RegisterTask. While the task runs, the listener disables the form
 * and shows progress through TaskFeedback. On OK it toasts and closes the screen; otherwise it
 * shows the task's message and re-enables the form. The task sends an MD5 token of the password,
 * and after registration it uploads a rootCap built from CommonUtil.getUUID(). Both server calls
 * must return "0" for the task to succeed.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.util.SimpleCryptoUtil;
import com.mobile.chopstick.portal.task.GenericTask;
import com.mobile.chopstick.portal.task.TaskAdapter;
import com.mobile.chopstick.portal.task.TaskFeedback;
import com.mobile.chopstick.portal.task.TaskListener;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.TextUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

/**
 * 注册页：邮箱、昵称、密码及确认、手机号、性别。
 * 注册成功后生成用户的存储根目录(rootCap)，以明文密码加密后上传，登录时由服务器返回。
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private Button btnBack;
	private TextView tvTitle;
	private EditText etMail;
	private EditText etNick;
	private EditText etPassword;
	private EditText etEnsurePassword;
	private EditText etPhoneNumber;
	private RadioButton rbBoy;
	private Button btnRegister;

	/**
	 * Kept so that registerMethod can refuse to start a second task while this one is RUNNING.
	 */
	private GenericTask mRegisterTask;

	public static void show(Context context) {
		Intent registerIntent = new Intent(context, RegisterActivity.class);
		context.startActivity(registerIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	private void setupView() {
		setContentView(R.layout.register);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.register_head_title);
		tvTitle.setVisibility(View.VISIBLE);

		etMail = (EditText) findViewById(R.id.email_edit);
		etNick = (EditText) findViewById(R.id.username_edit);
		etPassword = (EditText) findViewById(R.id.password_edit);
		etEnsurePassword = (EditText) findViewById(R.id.ensure_password_edit);
		etPhoneNumber = (EditText) findViewById(R.id.phonenumber_edit);
		rbBoy = (RadioButton) findViewById(R.id.boy);
		btnRegister = (Button) findViewById(R.id.register_button);
		btnRegister.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			finish();
			break;
		case R.id.register_button:
			registerMethod();
			break;
		}
	}

	/**
	 * 先校验输入，通过后在后台注册
	 */
	private void registerMethod() {
		// A tap during a running registration is ignored, so only one request is ever in flight.
		if (mRegisterTask != null && mRegisterTask.getStatus() == GenericTask.Status.RUNNING) {
			return;
		}
		// Every field is trimmed, so a password typed with leading or trailing spaces is
		// registered without them.
		String mail = etMail.getText().toString().trim();
		String nick = etNick.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		String ensurePassword = etEnsurePassword.getText().toString().trim();
		String phoneNumber = etPhoneNumber.getText().toString().trim();

		// The checks run in this order and only the first failure is toasted; an empty nickname
		// together with a mismatched password reports only the nickname.
		if (TextUtil.isEmpty(mail)) {
			UIUtil.showToast(this, R.string.register_label_progresstext);
		} else if (!TextUtil.checkEmail(mail)) {
			UIUtil.showToast(this, R.string.register_label_progresstext2);
		} else if (TextUtil.isEmpty(nick)) {
			UIUtil.showToast(this, R.string.register_label_progresstext3);
		} else if (nick.length() > 15) {
			UIUtil.showToast(this, R.string.register_nickname_long);
		} else if (TextUtil.isEmpty(password)) {
			UIUtil.showToast(this, R.string.register_label_progresstext4);
		} else if (password.length() < 3) {
			UIUtil.showToast(this, R.string.register_pwd_low_three);
		} else if (!password.equals(ensurePassword)) {
			UIUtil.showToast(this, R.string.register_label_progresstext5);
		} else if (!TextUtil.isEmpty(phoneNumber) && !TextUtil.checkPhoneNumber(phoneNumber)) {
			UIUtil.showToast(this, R.string.register_label_progresstext6);
		} else {
			mRegisterTask = new RegisterTask();
			mRegisterTask.setListener(mRegisterTaskListener);
			TaskParams params = new TaskParams();
			params.put("mail", mail);
			params.put("nick", nick);
			params.put("password", password);
			// Gender is sent as "1" when the boy button is checked and as "0" otherwise, including
			// when neither button is checked.
			params.put("gender", rbBoy.isChecked() ? "1" : "0");
			params.put("phoneNumber", phoneNumber);
			mRegisterTask.execute(params);
		}
	}

	private void enableRegister(boolean enable) {
		etMail.setEnabled(enable);
		etNick.setEnabled(enable);
		etPassword.setEnabled(enable);
		etEnsurePassword.setEnabled(enable);
		etPhoneNumber.setEnabled(enable);
		btnRegister.setEnabled(enable);
	}

	/**
	 * Each end path handled here either closes the screen (OK) or re-enables the form (failure,
	 * cancel).
	 */
	private TaskListener mRegisterTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			enableRegister(false);
			TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE, RegisterActivity.this).start(
					getString(R.string.register_status_register_in));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE, RegisterActivity.this).success("");
				UIUtil.showToast(RegisterActivity.this, R.string.register_success_login);
				finish();
			} else {
				// The message comes from the task: a specific text for a recognised server code,
				// otherwise the generic failure text.
				TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE, RegisterActivity.this).failed(
						((RegisterTask) task).getMsg());
				enableRegister(true);
			}
		}

		@Override
		public void onCancelled(GenericTask task) {
			TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE, RegisterActivity.this).cancel();
			enableRegister(true);
		}
	};

	private class RegisterTask extends GenericTask {
		/**
		 * Starts as the generic failure text and is replaced only for codes "1", "2" and "8" or by
		 * the catch block below.
		 */
		private String msg = getString(R.string.register_status_failure);

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String mail = param.getString("mail");
				String nick = param.getString("nick");
				String password = param.getString("password");
				// 与登录一致，服务器只保存密码的MD5
				String token = CommonUtil.getMD5Str(password);
				// The same token authorises the rootCap upload below.
				String result = WebServiceUtil.register(getApplicationContext(), mail, nick,
						token, param.getString("gender"), param.getString("phoneNumber"));
				// Only "0" continues to the rootCap upload; the other handled codes just set the
				// message and end in FAILED.
				if (result.equals("0")) {
					// 新用户的存储根目录，以明文密码加密后上传，登录时解密
					String rootCap = SimpleCryptoUtil.encrypt(password, CommonUtil.getUUID());
					// Decrypting this rootCap later needs the same plain password, since
					// SimpleCryptoUtil.decrypt throws under any other. If this upload does not
					// return "0", the method falls through to FAILED with the generic message even
					// though registration itself succeeded.
					if (WebServiceUtil.uploadRootCap(getApplicationContext(), mail, token,
							rootCap).equals("0")) {
						return TaskResult.OK;
					}
				} else if (result.equals("1")) {
					msg = String.format(getString(R.string.edit_userinfo_nickname_already_have), nick);
				} else if (result.equals("2")) {
					msg = getString(R.string.register_label_progresstext7);
				} else if (result.equals("8")) {
					msg = getString(R.string.service_net_error);
				}
			} catch (Exception e) {
				// Any exception, including a null server reply hitting equals or a failure in
				// encrypt, resets the message to the generic failure.
				msg = getString(R.string.register_status_failure);
			}
			return TaskResult.FAILED;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below for MobclickAgent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
