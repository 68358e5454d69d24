/*
 * Lists the accounts followed by, or following, a given account, chosen by the "activityFlag"
 * extra ("attention" or "fan"), loads them page by page, and lets the viewer follow or unfollow
 * each entry. Worker threads call WebServiceUtil and pass results back through three Handlers. On
 * the main thread those Handlers update the shared SimpleProfileInfo list and the list adapter.
 * The page and resultList fields are shared between the threads and the handlers. After a page is
 * added, DownPortraitTask fetches portraits for the whole list and writes them into the entries
 * one by one. A handler that finds the session logged out closes the screen and opens the login
 * screen.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.SimpleProfileAdapter;
import com.mobile.chopstick.portal.adapter.SimpleProfileItem;
import com.mobile.chopstick.portal.data.SimpleProfileInfo;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注信息
 * 
 */
public class SimpleProfileActivity extends Activity implements
		View.OnClickListener {
	private ListView lvList;
	/**
	 * refresh() and moreNews() start a new fetch thread only when the previous one is not in state
	 * RUNNABLE.
	 */
	private Thread infoThread;
	private Thread moreThread;
	/**
	 * The follow and unfollow threads; attentionMessage interrupts the one named by msg.arg2.
	 */
	private Thread addAttentionThread;
	private Thread cancelAttentionThread;
	private ProgressBar progressBar;
	private ProgressBar moreProgressBar;
	private Button btnBack;
	private TextView tvTitle;
	private SimpleProfileAdapter simpleProfileAdapter;
	/**
	 * Footer row, added when a page of exactly ten arrives; clicking it (list position equal to
	 * the entry count) loads the next page.
	 */
	private View moreNewsFooter;
	/**
	 * Latest page, written by whichever fetch thread ran last and read by freshMessage or
	 * moreMessage; it is null when the service call returned null.
	 */
	private List<SimpleProfileItem> resultList;
	/**
	 * Viewer's account; it is sent with each request and compared with entry mails to label the
	 * viewer's own row.
	 */
	private String mailId;
	/**
	 * Passed unchanged as an argument to getAttentions and getFuns.
	 */
	private String toId;
	/**
	 * "attention" or "fan" selects the title and the service call; any other value leaves the
	 * title unset, and each fetch then yields an empty list.
	 */
	private String activityFlag;
	/**
	 * refresh() and moreNews() do nothing while this task is running; freshMessage starts it only
	 * when it is not running, and moreMessage cancels it and starts a new one.
	 */
	private DownPortraitTask portraitTask;

	/**
	 * This screen's next page number; refresh() and the logged-out path reset it to 1.
	 */
	private int page = 1;

	/**
	 * SimpleProfileInfo holds the entries of the screen in front. This screen gets its own list
	 * there and hands the previous screen's back when it goes.
	 */
	private List<SimpleProfileItem> previousProfiles;

	/** 清除状态栏通知 **/
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must carry activityFlag, because setupView and the fetch threads call equals
		// on it.
		Bundle bundle = getIntent().getExtras();
		mailId = bundle.getString("mailId");
		toId = bundle.getString("toId");
		activityFlag = bundle.getString("activityFlag");
		previousProfiles = SimpleProfileInfo.getSimpleProfileInfo();
		// setupView and refresh run after the swap, so this screen reads and clears only the new
		// list.
		SimpleProfileInfo.setSimpleProfileInfo(new ArrayList<SimpleProfileItem>());
		setupView();
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SimpleProfileInfo.setSimpleProfileInfo(previousProfiles);
	}

	private void setupView() {
		setContentView(R.layout.common_list);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		if (activityFlag.equals("attention")) {
			tvTitle.setText(getString(R.string.userinfo_label_add_attention));
		}else if (activityFlag.equals("fan")) {
			tvTitle.setText(getString(R.string.userinfo_label_fun));
		}
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		lvList = (ListView) findViewById(R.id.lv_data);
		moreNewsFooter = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.list_footer, null);
		moreProgressBar = (ProgressBar) moreNewsFooter
				.findViewById(R.id.more_progressBar);
	}

	/**
	 * 获得数据
	 */
	private void refresh() {
		// Skips the request while a fetch is still RUNNABLE or portraits are downloading, so the
		// list is not cleared under a running task.
		if ((infoThread == null || infoThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			// The first request always asks for page 1 and clears this screen's list.
			page = 1;
			SimpleProfileInfo.clear();
			infoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					// Starts as an empty list, so an unknown activityFlag gives zero entries
					// instead of null.
					resultList = new ArrayList<SimpleProfileItem>();
					if (activityFlag.equals("attention")) {
						resultList = WebServiceUtil.getAttentions(
								getApplicationContext(), mailId,
								SharedPreference
										.getUserToken(getApplicationContext()),
								toId, page + "");
					} else if (activityFlag.equals("fan")) {
						resultList = WebServiceUtil.getFuns(
								getApplicationContext(), mailId,
								SharedPreference
										.getUserToken(getApplicationContext()),
								toId, page + "");
					}
					
					// A null result means the call failed and ends in a toast; on success page
					// advances, e.g. from 1 to 2, so the footer asks for page 2 next.
					if (resultList == null) {
						msg.what = 1;
						freshMessage.sendMessage(msg);
					} else {
						page++;
						msg.what = 3;
						freshMessage.sendMessage(msg);
					}
				}
			});
			infoThread.start();
		}
	}

	private Handler freshMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIUtil.showToast(SimpleProfileActivity.this, R.string.service_net_error);
			}
			if (msg.what == 3) {
				if (SharedPreference.isHasLogin(SimpleProfileActivity.this.getApplicationContext())) {
					int size = resultList.size();
					// Exactly ten entries counts as a full page, so the footer is shown; fewer
					// means there is nothing more to load.
					if (size == 10) {
						addFootView();
					}
					for (int i = 0; i < size; i++) {
						SimpleProfileInfo.add(resultList.get(i));
					}
					// Each refresh builds a new adapter over the shared list; later pages only
					// notify it.
					simpleProfileAdapter = new SpecificSimpleProfileAdapter(
							SimpleProfileActivity.this.getApplicationContext(),
							SimpleProfileInfo.getSimpleProfileInfo());
					lvList.setAdapter(simpleProfileAdapter);
					lvList.setOnItemClickListener(new ListView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							int size = SimpleProfileInfo.size();
							// The footer comes after the last entry, so with 10 entries a click at
							// position 10 loads more, while positions 0 to 9 open that user's
							// profile.
							if (position == size) {
								moreNews();
							} else {
								ProfileActivity.show(SimpleProfileActivity.this, mailId,
										SimpleProfileInfo.getSimpleProfileInfo().get(position).getMail());
							}
						}
						
					});
				} else {
					// When the session is no longer logged in, this screen's list and page are reset
					// before sending the user to log in.
					SimpleProfileActivity.this.finish();
					SimpleProfileInfo.clear();
					page = 1;
					LoginActivity.show(SimpleProfileActivity.this);
					UIUtil.showToast(SimpleProfileActivity.this, R.string.name_pwd_wrong_login);
				}
				// Once the page is in, portraits are fetched for the whole list.
				if (portraitTask == null
						|| portraitTask.getStatus() != AsyncTask.Status.RUNNING) {
					asyncFreshProtrait();
				}
			}
			// Runs for every message, errors included, so the spinner is hidden after each
			// refresh.
			progressBar.setVisibility(View.GONE);
			infoThread.interrupt();
		}
	};

	/** 添加加载更多 **/
	private void addFootView() {
		lvList.addFooterView(moreNewsFooter);
	}

	/** 加载更多功能 **/
	private void moreNews() {
		// Same guard as refresh(): no second load while a fetch thread is RUNNABLE or portraits
		// are downloading.
		if ((moreThread == null || moreThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			moreProgressBar.setVisibility(View.VISIBLE);
			moreProgressBar.setProgress(0);
			moreThread = new Thread(new Runnable() {
				public void run() {
					Message addMsg = new Message();
					resultList = new ArrayList<SimpleProfileItem>();
					if (activityFlag.equals("attention")) {
						resultList = WebServiceUtil.getAttentions(
								getApplicationContext(), mailId,
								SharedPreference
										.getUserToken(getApplicationContext()),
								toId, page + "");
					} else if (activityFlag.equals("fan")) {
						resultList = WebServiceUtil.getFuns(
								getApplicationContext(), mailId,
								SharedPreference
										.getUserToken(getApplicationContext()),
								toId, page + "");
					}
					// Anything but a full page of ten, null included, is treated as the last page:
					// page stays the same and the footer is removed; e.g. four entries are still
					// added by moreMessage.
					if (resultList == null || resultList.size() != 10) {
						addMsg.what = 1;
						moreMessage.sendMessage(addMsg);
					} else {
						page++;
						addMsg.what = 2;
						moreMessage.sendMessage(addMsg);
					}
				}
			});
			moreThread.start();
		}
	}

	private Handler moreMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				lvList.removeFooterView(moreNewsFooter);
			}
			// Null counts as zero entries, so a failed load only removes the footer.
			int size = resultList == null ? 0 : resultList.size();
			for (int i = 0; i < size; i++) {
				SimpleProfileInfo.add(resultList.get(i));
			}
			simpleProfileAdapter.notifyDataSetChanged();
			// The running download was built from the old list, so it is cancelled and a new one
			// covers every entry, old and new.
			if (portraitTask != null && portraitTask.getStatus() == AsyncTask.Status.RUNNING) {
				portraitTask.cancel(true);
			}
			asyncFreshProtrait();
			moreProgressBar.setVisibility(View.GONE);
			moreThread.interrupt();
		}
	};
	
	/** 获得头像 **/
	private void asyncFreshProtrait() {
		// Puts each entry's head URL and mail under indexed keys (url0/mail0, url1/mail1 and so
		// on), which DownPortraitTask reads back by the same index.
		TaskParams param = new TaskParams();
		int newsCount = SimpleProfileInfo.size();
		for (int i = 0; i < newsCount; i++) {
			param.put("url" + i, SimpleProfileInfo.getSimpleProfileInfo().get(i).getHeadUrl());
			param.put("mail" + i, SimpleProfileInfo.getSimpleProfileInfo().get(i).getMail());
		}
		portraitTask = new DownPortraitTask();
		portraitTask.execute(param);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Downloads portraits one entry at a time in the background and publishes each as an index
	 * plus a bitmap, so rows fill in as the images arrive.
	 */
	class DownPortraitTask extends AsyncTask<TaskParams, TaskParams, TaskResult> {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			String[] url = new String[SimpleProfileInfo.size()];
			String[] mail = new String[SimpleProfileInfo.size()];
			Bitmap bm = null;
			int count;
			// An exception on one entry is printed, and the loop goes on to the next entry.
			for (int i = 0; i < SimpleProfileInfo.size(); i++) {
				count = i;
				try {
					url[i] = param.getString("url" + i);
					mail[i] = param.getString("mail" + i);
					bm = ImageUtil.getBitmap(url[i], ImageUtil.IMG_URL);
					TaskParams paramBack = new TaskParams();
					paramBack.put("count", count);
					paramBack.put("bitmap", bm);
					publishProgress(paramBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return TaskResult.OK;
		}

		@Override
		protected void onProgressUpdate(TaskParams... values) {
			super.onProgressUpdate(values);
			TaskParams param = values[0];
			synchronized (param) {
				int count = param.getInt("count");
				Object bitmap = param.get("bitmap");
				if (bitmap instanceof Bitmap) {
					// A stale index, e.g. after refresh cleared the list, is dropped; a value that
					// is not a Bitmap, such as null from a failed fetch, is ignored.
					if(SimpleProfileInfo.getSimpleProfileInfo().size() - 1 >= count) {
						SimpleProfileInfo.getSimpleProfileInfo().get(count).setPortrait((Bitmap)bitmap);
						simpleProfileAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	/**
	 * Draws each row with a portrait, a name and a follow or unfollow button; a click calls the
	 * service on a worker thread and reports through attentionMessage.
	 */
	class SpecificSimpleProfileAdapter extends SimpleProfileAdapter {
		public SpecificSimpleProfileAdapter(Context context, List<SimpleProfileItem> newsList) {
			super(context, newsList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = LayoutInflater.from(context);
			SimpleProfileViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.common_item, null);
				holder = new SimpleProfileViewHolder();
				holder._ivItemPortrait = (ImageView) convertView.findViewById(R.id.head_pic);
				holder._tvItemName = (TextView) convertView.findViewById(R.id.name);
				holder._btnAttention = (Button) convertView.findViewById(R.id.action);
				convertView.setTag(holder);
			} else {
				holder = (SimpleProfileViewHolder) convertView.getTag();
			}

			holder._ivItemPortrait.setImageBitmap(simpleProfileList.get(position).getPortrait());
			// The viewer's own entry shows the screen_owner string in place of the user name.
			if (mailId.equals(simpleProfileList.get(position).getMail())) {
				holder._tvItemName.setText(SimpleProfileActivity.this.getString(R.string.screen_owner));
			}
			else {
				holder._tvItemName.setText(simpleProfileList.get(position).getUserName());
			}
			if (!simpleProfileList.get(position).isAttention()) {
				holder._btnAttention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_attention));
				holder._btnAttention.setText(context.getString(R.string.userinfo_label_attention));
				// The button id is set to the row position, so the listener, which may sit on a
				// recycled view, reads the position back from v.getId().
				holder._btnAttention.setId(position);
				holder._btnAttention.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								final int id = v.getId();
								// Clicks are ignored while either spinner is visible, so only one
								// request runs at a time.
								if (moreProgressBar.getVisibility() != View.VISIBLE
										&& progressBar.getVisibility() != View.VISIBLE) {
									progressBar.setVisibility(View.VISIBLE);
									progressBar.setProgress(0);
									addAttentionThread = new Thread(
											new Runnable() {
												public void run() {
													Message addMsg = new Message();
													String result = WebServiceUtil.addAttention(
																	context,
																	mailId,
																	SharedPreference.getUserToken(context),
																	simpleProfileList.get(id).getMail());
													// 0 marks the row followed (arg1 is the row, arg2 1
													// means follow); 8 shows the network-error toast; 9
													// clears the login flag, so the handler sends the
													// user to log in; 7 sends what 5, which the handler
													// meets only by hiding the spinner.
													if (result.equals("0")) {
														addMsg.what = 3;
														addMsg.arg1 = id;
														addMsg.arg2 = 1;
														attentionMessage.sendMessage(addMsg);
													} else if (result.equals("8")) {
														addMsg.arg2 = 1;
														addMsg.what = 1;
														attentionMessage.sendMessage(addMsg);
													} else if (result.equals("9")) {
														addMsg.arg2 = 1;
														SharedPreference.setHasLogin(getApplicationContext(), false);
														addMsg.what = 3;
														attentionMessage.sendMessage(addMsg);
													} else if (result.equals("7")) {
														addMsg.arg2 = 1;
														addMsg.what = 5;
														attentionMessage.sendMessage(addMsg);
													}
												}
											});
									addAttentionThread.start();
								}
							}
						});

			} else {
				holder._btnAttention.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.btn_cancel_attention));
				holder._btnAttention.setText(context.getString(R.string.userinfo_label_cancel_attention));
				holder._btnAttention.setId(position);
				holder._btnAttention.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								final int id = v.getId();
								if (moreProgressBar.getVisibility() != View.VISIBLE
										&& progressBar.getVisibility() != View.VISIBLE) {
									progressBar.setVisibility(View.VISIBLE);
									progressBar.setProgress(0);
									cancelAttentionThread = new Thread(
											new Runnable() {
												public void run() {
													Message cancelMsg = new Message();
													String result = WebServiceUtil.deleAttention(
																	context,
																	mailId,
																	SharedPreference.getUserToken(context),
																	simpleProfileList.get(id).getMail());
													// Same codes as the follow button, but arg2 is 2, so
													// the handler clears the attention flag and
													// interrupts cancelAttentionThread.
													if (result.equals("0")) {
														cancelMsg.what = 3;
														cancelMsg.arg1 = id;
														cancelMsg.arg2 = 2;
														attentionMessage.sendMessage(cancelMsg);
													}
													else if (result.equals("8")) {
														cancelMsg.arg2 = 2;
														cancelMsg.what = 1;
														attentionMessage.sendMessage(cancelMsg);
													} else if (result.equals("9")) {
														cancelMsg.arg2 = 2;
														SharedPreference.setHasLogin(getApplicationContext(), false);
														cancelMsg.what = 3;
														attentionMessage.sendMessage(cancelMsg);
													} else if (result
															.equals("7")) {
														cancelMsg.arg2 = 2;
														cancelMsg.what = 5;
														attentionMessage.sendMessage(cancelMsg);
													}
												}
											});
									cancelAttentionThread.start();
								}
							}
						});
			}
			return convertView;
		}

		protected class SimpleProfileViewHolder {
			public ImageView _ivItemPortrait;
			public TextView _tvItemName;
			public Button _btnAttention;
		}
	}

	/**
	 * Builds the intent with the three extras onCreate reads; activityFlag must be "attention" or
	 * "fan" for a title and data to appear.
	 */
	static void show(Context context, String mailId, String toId, String activityFlag) {
		Intent simpleProfileIntent = new Intent(context,
				SimpleProfileActivity.class);
		simpleProfileIntent.putExtra("mailId", mailId);
		simpleProfileIntent.putExtra("toId", toId);
		simpleProfileIntent.putExtra("activityFlag", activityFlag);
		context.startActivity(simpleProfileIntent);
	}
	
	private Handler attentionMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIUtil.showToast(SimpleProfileActivity.this,
						R.string.service_net_error);
			} else if (msg.what == 3) {
				// For code 9 the worker has already cleared the login flag, so this check fails
				// and the screen closes in favour of the login screen.
				if (SharedPreference.isHasLogin(SimpleProfileActivity.this.getApplicationContext())) {
					int id = msg.arg1;
					int flag = msg.arg2;
					// arg2 tells which request finished: 1 (follow) sets the flag true, 2
					// (unfollow) sets it false.
					if (flag == 1) {
						(SimpleProfileInfo.getSimpleProfileInfo().get(id))
								.setAttention(true);
					} else if (flag == 2) {
						(SimpleProfileInfo.getSimpleProfileInfo().get(id))
								.setAttention(false);
					}
					simpleProfileAdapter.notifyDataSetChanged();
				} else {
					SimpleProfileActivity.this.finish();
					LoginActivity.show(SimpleProfileActivity.this);
					UIUtil.showToast(SimpleProfileActivity.this, R.string.name_pwd_wrong_login);
				}
			}
			// Hides the spinner for every message, which makes the row buttons respond again.
			progressBar.setVisibility(View.GONE);
			if (msg.arg2 == 1) {
				addAttentionThread.interrupt();
			} else if (msg.arg2 == 2) {
				cancelAttentionThread.interrupt();
			}
		}
	};

	/** 暂停应用 **/
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
