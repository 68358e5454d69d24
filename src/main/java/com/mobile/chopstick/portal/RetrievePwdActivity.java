/*
 * Requests password retrieval for an email address. retrieveMethod checks the address locally and
 * writes any problem into tvProgress instead of toasting, then starts a RetrieveTask. While the
 * task runs, the listener disables the button and shows progress. Afterwards it puts the task's
 * message into tvProgress and, on success, toasts and closes the screen. Only the replies "0" and
 * "9" from WebServiceUtil.getPassword get messages of their own.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.task.GenericTask;
import com.mobile.chopstick.portal.task.TaskAdapter;
import com.mobile.chopstick.portal.task.TaskFeedback;
import com.mobile.chopstick.portal.task.TaskListener;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.TextUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

/**
 * 找回密码：服务器把密码发到注册邮箱
 */
public class RetrievePwdActivity extends Activity implements View.OnClickListener {

	private Button btnBack;
	private TextView tvTitle;
	private EditText etMail;
	private TextView tvProgress;
	private Button btnRetrieve;

	/**
	 * Kept so that a tap during a RUNNING retrieval starts no second request.
	 */
	private GenericTask mRetrieveTask;

	public static void show(Context context) {
		Intent retrieveIntent = new Intent(context, RetrievePwdActivity.class);
		context.startActivity(retrieveIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_pwd);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.retrieve_head_title);
		tvTitle.setVisibility(View.VISIBLE);
		etMail = (EditText) findViewById(R.id.mail_edit);
		tvProgress = (TextView) findViewById(R.id.progress_text);
		btnRetrieve = (Button) findViewById(R.id.retrieve_button);
		btnRetrieve.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			finish();
			break;
		case R.id.retrieve_button:
			retrieveMethod();
			break;
		}
	}

	private void retrieveMethod() {
		// A tap while a retrieval is running is ignored.
		if (mRetrieveTask != null && mRetrieveTask.getStatus() == GenericTask.Status.RUNNING) {
			return;
		}
		String mail = etMail.getText().toString().trim();
		// An empty or malformed address only updates the inline text; no request is sent.
		if (TextUtil.isEmpty(mail)) {
			tvProgress.setText(R.string.retrieve_label_email_empty);
		} else if (!TextUtil.checkEmail(mail)) {
			tvProgress.setText(R.string.retrieve_label_email_wrong);
		} else {
			mRetrieveTask = new RetrieveTask();
			mRetrieveTask.setListener(mRetrieveTaskListener);
			TaskParams params = new TaskParams();
			params.put("mail", mail);
			mRetrieveTask.execute(params);
		}
	}

	/**
	 * The button is re-enabled both on completion and on cancel, so neither ending leaves it
	 * disabled.
	 */
	private TaskListener mRetrieveTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			btnRetrieve.setEnabled(false);
			// Replaces any earlier validation message while the request is running.
			tvProgress.setText(R.string.retrieve_label_email_right);
			TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE, RetrievePwdActivity.this).start("");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			btnRetrieve.setEnabled(true);
			// Set before the branch, so the outcome text stays on screen after a failure; on
			// success the screen closes right after the toast.
			tvProgress.setText(((RetrieveTask) task).getMsg());
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE, RetrievePwdActivity.this).success("");
				UIUtil.showToast(RetrievePwdActivity.this, R.string.retrieve_label_send_success);
				finish();
			} else {
				TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE, RetrievePwdActivity.this).failed(
						((RetrieveTask) task).getMsg());
			}
		}

		@Override
		public void onCancelled(GenericTask task) {
			TaskFeedback.getInstance(TaskFeedback.PROGRESS_BAR_MODE, RetrievePwdActivity.this).cancel();
			btnRetrieve.setEnabled(true);
		}
	};

	private class RetrieveTask extends GenericTask {
		/**
		 * Defaults to the network-error text, so every reply other than "0" or "9" is reported as
		 * a network error.
		 */
		private String msg = getString(R.string.service_net_error);

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// The reply is a status code string compared below; "0" means the request succeeded.
			String result = WebServiceUtil.getPassword(getApplicationContext(),
					params[0].getString("mail"));
			if (result.equals("0")) {
				msg = getString(R.string.retrieve_label_send_success);
				return TaskResult.OK;
			} else if (result.equals("9")) {
				msg = getString(R.string.retrieve_label_no_exit);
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
