/*
 * Shows one private-mail conversation and lets the user reply to it or delete single messages from
 * it. The message picked by position in the shared PrivateMailInfo list supplies the conversation
 * ID, the reply recipient and the title. Worker threads call WebServiceUtil to load, reply or
 * delete, and post result codes to one Handler per action on the main thread. resultList is the
 * shared store: the load thread appends to it, the handlers add or remove items and refresh the
 * adapter, and DownPortraitTask fills in portraits after each load and each successful reply.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.PrivateMailDetailAdapter;
import com.mobile.chopstick.portal.adapter.PrivateMailItem;
import com.mobile.chopstick.portal.data.PrivateMailInfo;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.DebugLog;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivateMailDetailsActivity extends Activity implements
		OnClickListener {
	/**
	 * ID of the opened message: the conversation key when loading details and the parent ID when
	 * replying.
	 */
	private String parentPrivateMailId;
	/**
	 * Sender of the opened message, so replies go back to that address.
	 */
	private String toMailId;
	private ListView lvList;
	private Button btnBack;
	private TextView tvTitle;

	private TextView input_send;
	private EditText input_et;
	private ProgressBar progressBar;
	/**
	 * Trimmed text of the last reply sent; replyMailHandler reads it again to build the local item
	 * shown on success.
	 */
	private String reply;
	private String toUserName;
	/**
	 * Messages on screen; the adapter wraps this same list, so changes appear after
	 * notifyDataSetChanged.
	 */
	private List<PrivateMailItem> resultList;
	private PrivateMailDetailAdapter privateMailDetailAdapter;

	private DownPortraitTask portraitTask;
	/**
	 * Worker threads are kept in fields so the guards can check their state and the handlers can
	 * interrupt them when done.
	 */
	private Thread privateMailDetailThread;
	private Thread replyMailThread;
	private Thread delePrivateMailThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Index into PrivateMailInfo's shared list, as put under "arg" by show().
		int position = bundle.getInt("arg");
		PrivateMailItem privateMailItem = PrivateMailInfo.getPrivateMailInfo()
				.get(position);
		parentPrivateMailId = privateMailItem.getPrivateMailId();
		toMailId = privateMailItem.getFromMail();
		toUserName = privateMailItem.getFromUserName();
		resultList = new ArrayList<PrivateMailItem>();
		setupView();
		refresh();
	}


	private void setupView() {
		setContentView(R.layout.common_list);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(toUserName);
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		lvList = (ListView) this.findViewById(R.id.lv_data);
		// With no divider and no background, the adapter's own item views define the look.
		lvList.setDivider(null);
		lvList.setBackgroundDrawable(null);
		// Stacking from the bottom with always-scroll transcript mode keeps the newest message in
		// view as items are appended.
		lvList.setStackFromBottom(true);
		lvList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// The input bar of the shared common_list layout is shown only on this screen.
		LinearLayout commonInputLayout = (LinearLayout) findViewById(R.id.common_input);
		commonInputLayout.setVisibility(View.VISIBLE);
		input_et =(EditText) findViewById(R.id.input_et);
		input_send = (TextView)findViewById(R.id.input_send);
		input_send.setOnClickListener(this);

	}

	private void refresh() {
		// A new load is skipped while the previous load thread is runnable or a portrait download
		// is running.
		if (privateMailDetailThread != null
				&& privateMailDetailThread.getState() == Thread.State.RUNNABLE) {
			return;
		}
		if (portraitTask != null
				&& portraitTask.getStatus() == Status.RUNNING) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		privateMailDetailThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				List<PrivateMailItem> result = WebServiceUtil.getPrivateMailDetail(
						getApplicationContext(),
						SharedPreference.getMail(getApplicationContext()),
						SharedPreference.getUserToken(getApplicationContext()),
						parentPrivateMailId);
				// A null result means the request failed and sends 1; otherwise the messages are
				// appended on the worker thread and 3 tells freshMessage to bind them.
				if (result != null) {
					for (int i = 0; i < result.size(); i++) {
						resultList.add(result.get(i));
					}
					msg.what = 3;
					freshMessage.sendMessage(msg);
				} else {
					msg.what = 1;
					freshMessage.sendMessage(msg);
				}

			}
		});
		privateMailDetailThread.start();
	}

	private void reply(final String miscontent) {
		// Same guard as refresh, applied to the reply thread.
		if (replyMailThread != null
				&& replyMailThread.getState() == Thread.State.RUNNABLE) {
			return;
		}
		if (portraitTask != null
				&& portraitTask.getStatus() == Status.RUNNING) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		replyMailThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				String result = WebServiceUtil.writePrivateMail(
						getApplicationContext(), SharedPreference
								.getMail(getApplicationContext()),
						SharedPreference
								.getUserToken(getApplicationContext()),
						toMailId, miscontent, parentPrivateMailId);
				// Result codes: "0" sends 3, "8" sends 1 for the network-error toast, and "9"
				// clears the login flag before sending 3 so the handler routes to login.
				if (result.equals("0")) {
					msg.what = 3;
					replyMailHandler.sendMessage(msg);
				} else if (result.equals("8")) {
					msg.what = 1;
					replyMailHandler.sendMessage(msg);
				} else if (result.equals("9")) {
					SharedPreference.setHasLogin(getApplicationContext(),
							false);
					msg.what = 3;
					replyMailHandler.sendMessage(msg);
				}
			}
		});
		replyMailThread.start();
	}

	private Handler replyMailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIUtil.showToast(PrivateMailDetailsActivity.this,
						R.string.service_net_error);
			} else {
				if (msg.what == 3) {
					// Code 3 covers both success and the "9" case; the login flag cleared by the
					// worker tells them apart and sends a logged-out user to LoginActivity.
					if (!SharedPreference.isHasLogin(getApplicationContext())) {
						finish();
						LoginActivity.show(PrivateMailDetailsActivity.this);
						UIUtil.showToast(PrivateMailDetailsActivity.this,
								R.string.name_pwd_wrong_login);
					} else {
						// On success the sent reply is shown locally as an item from the current
						// user, built from their stored head URL, mail and the reply text, without
						// reloading the conversation.
						PrivateMailItem privateMailItem = new PrivateMailItem(
								getApplicationContext(),
								SharedPreference
										.getHeadUrl(getApplicationContext()),
								SharedPreference
										.getMail(getApplicationContext()),
								reply);
						resultList.add(privateMailItem);
						if (privateMailDetailAdapter == null) {// the load failed: no adapter yet
							privateMailDetailAdapter = new PrivateMailDetailAdapter(
									getApplicationContext(), resultList);
							lvList.setAdapter(privateMailDetailAdapter);
						}
						privateMailDetailAdapter.notifyDataSetChanged();
						// Clearing the input only after success keeps the text for another try
						// after a failure.
						input_et.setText("");
						// A fresh download fetches the portrait for the item just added.
						if (portraitTask == null
								|| portraitTask.getStatus() != Status.RUNNING) {
							asyncFreshProtrait();
						}
					}
				}
			}
			// Runs for both codes, hiding the progress bar shown in reply().
			progressBar.setVisibility(View.GONE);
			replyMailThread.interrupt();
		}
	};

	private void asyncFreshProtrait() {

		TaskParams param = new TaskParams();
		// Head URLs are keyed by index, so three messages give "url0", "url1" and "url2".
		int privateMailCount = resultList.size();
		for (int i = 0; i < privateMailCount; i++) {
			param.put("url" + i, resultList.get(i).getFromUserHeadUrl());
		}
		portraitTask = new DownPortraitTask();
		portraitTask.execute(param);
	}

	class DownPortraitTask extends AsyncTask<TaskParams, TaskParams, TaskResult> {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			Bitmap bm = null;
			TaskParams param = params[0];
			// The loop bound is the list size when the background work runs, which is read again
			// here rather than taken from the params.
			String[] url = new String[resultList.size()];
			for (int i = 0; i < resultList.size(); i++) {
				int count = i;
				try {
					url[i] = param.getString("url" + i);
					bm = ImageUtil.getBitmap(url[i], ImageUtil.IMG_URL);
					TaskParams paramBack = new TaskParams();
					paramBack.put("count", count);
					paramBack.put("url", url[i]);
					paramBack.put("bitmap", bm);
					// Each portrait is published as soon as it arrives so onProgressUpdate can
					// apply it on the main thread; an exception for one entry is printed and the
					// loop moves on.
					publishProgress(paramBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Always reports OK; failures show up only as portraits that were never set.
			return TaskResult.OK;
		}

		@Override
		protected void onProgressUpdate(TaskParams... values) {
			super.onProgressUpdate(values);
			TaskParams param = values[0];

			synchronized (param) {
				int count = param.getInt("count");
				Object bitmap = param.get("bitmap");
				// Only a real Bitmap is applied; a null download leaves the current portrait
				// unchanged. A message deleted since the task started shifts the list, so the
				// portrait is set only where the index still holds one with the same head URL.
				if (bitmap instanceof Bitmap && resultList.size() > count
						&& param.getString("url").equals(resultList.get(count).getFromUserHeadUrl())) {
					resultList.get(count).setPortrait((Bitmap) bitmap);
					privateMailDetailAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Binds the loaded list and wires deletion: code 1 shows a network-error toast, while code 3
	 * either sends a logged-out user to login or builds the adapter and long-click menu.
	 */
	private Handler freshMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIUtil.showToast(PrivateMailDetailsActivity.this,
						R.string.service_net_error);
			}
			if (msg.what == 3) {
				if (!SharedPreference.isHasLogin(getApplicationContext())) {
					finish();
					LoginActivity.show(PrivateMailDetailsActivity.this);
					UIUtil.showToast(PrivateMailDetailsActivity.this,
							R.string.name_pwd_wrong_login);
				} else {
					// A new adapter is created on each successful load, replacing the one
					// replyMailHandler may have made after a failed load.
					privateMailDetailAdapter = new PrivateMailDetailAdapter(
							getApplicationContext(), resultList);
					lvList.setAdapter(privateMailDetailAdapter);
					// A long press opens a one-option dialog whose only choice deletes the pressed
					// message.
					lvList.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							String[] options = new String[1];
							options[0] = getString(R.string.privatemail_dele_one);

							new AlertDialog.Builder(PrivateMailDetailsActivity.this)
									.setTitle(
											getString(R.string.privatemail_options))
									.setItems(
											options,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													// Index 0 is the single "delete" entry in options.
													if (i == 0) {
														progressBar .setVisibility(View.VISIBLE);
														progressBar
																.setProgress(0);
														// The position captured at long-click time is used
														// to delete on the worker thread and then to remove
														// the item in the handler on the main thread.
														delePrivateMailThread = new Thread(
																new Runnable() {

																	@Override
																	public void run() {
																		Message msg = new Message();
																		String result = WebServiceUtil
																				.delePrivateMail(
																						getApplicationContext(),
																						SharedPreference
																								.getMail(getApplicationContext()),
																						SharedPreference
																								.getUserToken(getApplicationContext()),
																						resultList
																								.get(position)
																								.getPrivateMailId());
																		// Same result codes as reply: "0" sends 3 with the
																		// position to remove, "8" sends 1, "9" clears login
																		// and sends 3.
																		if (result
																				.equals("0")) {
																			DebugLog.d("result == 0");
																			msg.obj = position;
																			msg.what = 3;
																			delePrivateMailMessage
																					.sendMessage(msg);
																		} else if (result
																				.equals("8")) {
																			msg.what = 1;
																			delePrivateMailMessage
																					.sendMessage(msg);
																		} else if (result
																				.equals("9")) {
																			SharedPreference
																					.setHasLogin(getApplicationContext(),
																							false);
																			msg.what = 3;
																			delePrivateMailMessage
																					.sendMessage(msg);
																		}
																	}
																});
														delePrivateMailThread
																.start();
													}

												}
											}).show();
							// Returning false reports the long click as not consumed.
							return false;
						}
					});
					progressBar.setVisibility(View.GONE);
					// Hides the progress bar from refresh() only on the logged-in path.
					privateMailDetailThread.interrupt();
				}
				// Portraits are fetched after every code-3 load, unless a download is still
				// running.
				if (portraitTask == null
						|| portraitTask.getStatus() != Status.RUNNING) {
					asyncFreshProtrait();
				}
			}
		}
	};

	/**
	 * Handles delete results: 1 toasts failure, and 3 either routes a logged-out user to login or
	 * confirms and removes the item.
	 */
	private Handler delePrivateMailMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIUtil.showToast(PrivateMailDetailsActivity.this,
						R.string.privatemail_dele_failed);
			} else if (msg.what == 3) {
				if (!SharedPreference.isHasLogin(getApplicationContext())) {
					finish();
					LoginActivity.show(PrivateMailDetailsActivity.this);
					UIUtil.showToast(PrivateMailDetailsActivity.this,
							R.string.name_pwd_wrong_login);
				} else {
					UIUtil.showToast(PrivateMailDetailsActivity.this,
							R.string.privatemail_dele_success);
					// The item leaves resultList here, on the main thread, right before the
					// adapter is told.
					if (msg.obj != null) {// the deleted position, on "0" only
						// For position 2 in five items, index 2 is removed and the last two move
						// up, which is why DownPortraitTask rechecks each URL before setting a
						// portrait.
						resultList.remove(((Integer) msg.obj).intValue());
					}
					privateMailDetailAdapter.notifyDataSetChanged();
				}
			}
			progressBar.setVisibility(View.GONE);
			// Runs for both codes, hiding the bar shown when the delete began.
			delePrivateMailThread.interrupt();
		};
	};

	@Override
	public void onClick(View v) {
		// Only the send and back views use this activity as their listener.
		switch (v.getId()) {
		case R.id.input_send:
			replyMailMethod();
			break;
		case R.id.ibtnBack:
			finish();
			break;
		}
	}

	private void replyMailMethod() {
		// Trimming means input of only spaces counts as empty and is not sent.
		reply = input_et.getText().toString().trim();
		if (reply.equals("")) {
			UIUtil.showToast(this, R.string.privatemail_reply_empty);
		} else {
			reply(reply);
		}
	}

	/**
	 * Launches this screen for the message at the given index in PrivateMailInfo's list, read back
	 * in onCreate.
	 */
	static void show(Context context, int position) {
		Intent privatemailsIntent = new Intent(context,
				PrivateMailDetailsActivity.class);
		privatemailsIntent.putExtra("arg", position);
		context.startActivity(privatemailsIntent);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Session pause and resume are reported to MobclickAgent alongside the lifecycle calls.
		com.mobclick.android.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		com.mobclick.android.MobclickAgent.onResume(this);
	}
}
