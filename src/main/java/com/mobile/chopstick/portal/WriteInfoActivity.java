/*
 * Lets the user write a comment on an endorsement, a reply to a comment, or a private mail, chosen
 * by the activityFlag extra that show puts in the intent. onCreate reads the three extras, and
 * setupView fits the title, send label, hint and a character countdown to the mode. The send
 * button starts one background thread that calls the web service and posts SEND_SUCCESS or
 * SEND_FAILED to sendHandler. sendHandler runs on the main thread and toasts the outcome. It sends
 * the user to login when the login flag was cleared, or, for comments, updates the local count and
 * reopens the comment list.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.ShowEndorseActivity;

/**
 * 写评论、回复评论、写私信
 * 
 * activityFlag "endorseComment": 评论领读, id 为领读id, userName 为领读者;
 * "replyComment": 回复某条评论, id 为领读id, userName 为被回复的人;
 * "writeMail": 写私信, id 为收信人邮箱, userName 为收信人昵称.
 */
public class WriteInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes for sendHandler. The handler tests only for SEND_FAILED and treats any other
	 * code as success.
	 */
	private static final int SEND_SUCCESS = 3;
	private static final int SEND_FAILED = 1;
	/**
	 * The starting value of the countdown, and the base from which each text change subtracts the
	 * length.
	 */
	private static final int MAX_CHARS = 140;

	private Button btnBack;
	private Button btnSend;
	private TextView tvTitle;
	private ProgressBar progressBar;
	private TextView tvTo;
	private TextView tvToContent;
	private TextView tvCharsWord;
	private TextView tvCharsText;
	private EditText etInput;

	private String id;
	private String userName;
	private String activityFlag;
	/**
	 * Holds the last send thread so that sendMethod can tell whether a send is still running.
	 */
	private Thread sendThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three extras are needed. activityFlag must not be null, since setupView and
		// sendMethod call equals on it.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		userName = bundle.getString("userName");
		activityFlag = bundle.getString("activityFlag");
		setupView();
	}

	private void setupView() {
		setContentView(R.layout.write_info);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		btnSend = (Button) findViewById(R.id.ibtnSearch);
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		tvTo = (TextView) findViewById(R.id.to);
		tvToContent = (TextView) findViewById(R.id.to_content);
		tvCharsWord = (TextView) findViewById(R.id.chars_word);
		tvCharsText = (TextView) findViewById(R.id.chars_text);
		etInput = (EditText) findViewById(R.id.etInput);

		// Any flag other than "writeMail" or "replyComment" gets the endorsement-comment title.
		// Only the mail mode sets its own hint.
		if (activityFlag.equals("writeMail")) {
			tvTitle.setText(getString(R.string.write_mail_head_title));
			btnSend.setText(getString(R.string.write_mail_head_operation));
			etInput.setHint(getString(R.string.write_mail_et_hint));
		} else if (activityFlag.equals("replyComment")) {
			tvTitle.setText(getString(R.string.comment_reply_title));
			btnSend.setText(getString(R.string.write_mail_head_operation));
		} else {
			tvTitle.setText(getString(R.string.write_info_resource_head_title));
			btnSend.setText(getString(R.string.write_mail_head_operation));
		}
		tvTo.setText(getString(R.string.write_mail_to));
		tvToContent.setText(userName);
		tvCharsText.setText(getString(R.string.write_label_you_can_type_suffix));
		tvCharsWord.setText(MAX_CHARS + "");
		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is MAX_CHARS minus the current length, so 30 typed characters
				// show 110 and 150 show -10.
				tvCharsWord.setText((MAX_CHARS - s.length()) + "");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			finish();
			break;
		case R.id.ibtnSearch:
			sendMethod();
			break;
		default:
			break;
		}
	}

	private void sendMethod() {
		// Trimmed so that input of only spaces counts as empty and gets the empty toast instead of
		// a request.
		final String content = etInput.getText().toString().trim();
		if (content.equals("")) {
			UIUtil.showToast(this, activityFlag.equals("writeMail") ? R.string.privatemail_reply_empty
					: R.string.write_comment_empty);
			return;
		}
		// A tap while the previous send thread is still alive does nothing, so the same text is
		// not posted twice.
		if (sendThread != null && sendThread.isAlive()) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		if (activityFlag.equals("writeMail")) {
			UIUtil.showToast(this, R.string.write_mail_send_begin);
		}
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread. The stored mail and token identify the sender for
				// every mode.
				Context ctx = getApplicationContext();
				String mail = SharedPreference.getMail(ctx);
				String token = SharedPreference.getUserToken(ctx);
				String result;
				if (activityFlag.equals("writeMail")) {
					// A new mail starts its own thread, so it has no parent mail.
					result = WebServiceUtil.writePrivateMail(ctx, mail, token, id, content, "");
				} else if (activityFlag.equals("replyComment")) {
					// A reply goes out as an ordinary comment on the same endorsement. The header
					// formatted from R.string.comment_reply_head with the replied-to name is put
					// in front of the text.
					result = WebServiceUtil.uploadComment(ctx, mail, token, id,
							String.format(getString(R.string.comment_reply_head), userName) + content);
				} else {
					result = WebServiceUtil.uploadComment(ctx, mail, token, id, content);
				}
				Message msg = new Message();
				// "0" is success. "9" clears the stored login flag but is still sent as
				// SEND_SUCCESS, so the handler's login check routes the user to LoginActivity. Any
				// other value is a failure.
				if (result.equals("0")) {
					msg.what = SEND_SUCCESS;
				} else if (result.equals("9")) {
					SharedPreference.setHasLogin(ctx, false);
					msg.what = SEND_SUCCESS;
				} else {
					msg.what = SEND_FAILED;
				}
				// sendHandler was created on the main thread with the activity, so handleMessage
				// runs there and may touch the views.
				sendHandler.sendMessage(msg);
			}
		});
		sendThread.start();
	}

	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress bar is hidden first, for every outcome.
			progressBar.setVisibility(View.GONE);
			boolean isMail = activityFlag.equals("writeMail");
			if (msg.what == SEND_FAILED) {
				UIUtil.showToast(WriteInfoActivity.this, isMail ? R.string.write_mail_send_failed
						: R.string.write_comment_send_failed);
			} else if (!SharedPreference.isHasLogin(getApplicationContext())) {
				// Reached on a non-failure whose login flag is off, which the "9" result sets. The
				// screen closes and login opens instead of a success toast.
				finish();
				LoginActivity.show(WriteInfoActivity.this);
				UIUtil.showToast(WriteInfoActivity.this, R.string.name_pwd_wrong_login);
			} else if (isMail) {
				UIUtil.showToast(WriteInfoActivity.this, R.string.write_mail_send_success);
				finish();
			} else {
				UIUtil.showToast(WriteInfoActivity.this,
						activityFlag.equals("replyComment") ? R.string.reply_comment_send_success
								: R.string.write_comment_send_success);
				// The local copy of the endorsement keeps its comment count, and the lists that
				// show the count reload when they come back.
				new EndorsesTable().autoUpdateCommentNumber(getApplicationContext(), id);
				ChopstickIndexActivity.isCommentsChange = true;
				EndorsesActivity.isCommentsChange = true;
				ShowEndorseActivity.isCommentsChange = true;
				// The comment screen was closed when this one opened, so a new one shows the
				// list with the new comment.
				CommentsActivity.show(WriteInfoActivity.this, id, userName);
				finish();
			}
		}
	};

	/**
	 * @param id 领读id (评论、回复) 或收信人邮箱 (私信)
	 * @param userName 领读者、被回复者或收信人的昵称
	 * @param activityFlag "endorseComment", "replyComment" 或 "writeMail"
	 */
	public static void show(Context context, String id, String userName, String activityFlag) {
		Intent intent = new Intent(context, WriteInfoActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("userName", userName);
		intent.putExtra("activityFlag", activityFlag);
		context.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to MobclickAgent and is paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
