/*
 * Shows the signed-in user's private mails as a paged list, with paging, deletion and portrait
 * download done off the main thread. refresh and moreNews fetch a page on a worker thread into
 * resultList, then send a code to a main-thread Handler that appends the items to the list held by
 * PrivateMailInfo and updates the ListView. A long click deletes a mail through a third thread and
 * delePrivateMailMessage. After a load, DownPortraitTask downloads each sender's head image and
 * stores it on the matching item. The static page counter and the PrivateMailInfo list are shared
 * by all of these paths, so a refresh resets both.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.PrivateMailAdapter;
import com.mobile.chopstick.portal.adapter.PrivateMailItem;
import com.mobile.chopstick.portal.data.PrivateMailInfo;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivateMailsActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Assigned by whichever load thread ran last (refresh or moreNews) and read by the handler
	 * that thread messages, so the handler sees that thread's page or null.
	 */
	private List<PrivateMailItem> resultList;

	private ProgressBar progressBar;
	private ProgressBar moreProgressBar;
	private Button btnBack;
	private ListView lvList;
	private Thread privateMailThread;
	private Thread moreThread;
	private PrivateMailAdapter privateMailAdapter;
	private View morePrivateMailFooter;
	private DownPortraitTask portraitTask;
	private Thread delePrivateMailThread;
	private TextView tvTitle;
	/**
	 * Next page number to request; the worker thread increments it only after a fetch returns a
	 * non-null list.
	 */
	private static int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		
		tvTitle.setText(getString(R.string.userinfo_label_mail));
		
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		lvList = (ListView) findViewById(R.id.lv_data);
		
		//新闻ListView页脚
		morePrivateMailFooter = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.list_footer, null);
		moreProgressBar = (ProgressBar) morePrivateMailFooter
				.findViewById(R.id.more_progressBar);
	}

	private void refresh() {
		// Only a thread in the RUNNABLE state counts as busy, so a finished thread does not block
		// a new refresh; a running portrait task also blocks it.
		if ((privateMailThread != null && privateMailThread.getState() == Thread.State.RUNNABLE)
				|| (portraitTask != null && portraitTask.getStatus() == AsyncTask.Status.RUNNING))
			return;
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		// Paging restarts at 1 and the shared mail list is emptied, so a refresh (including every
		// onResume) reloads only the first page. The counter is static, so it is shared by every
		// instance of this screen. The adapter already on the list is told of the emptied list.
		page = 1;
		PrivateMailInfo.clear();// 清空原有的集合
		if (privateMailAdapter != null) {
			privateMailAdapter.notifyDataSetChanged();
		}
		privateMailThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Code 1 means the service returned null and a network error toast is shown; code
				// 3 means a page was loaded.
				Message msg = new Message();
				resultList = new ArrayList<PrivateMailItem>();
				resultList = WebServiceUtil.getPrivateMails(getApplicationContext(),
						SharedPreference.getMail(getApplicationContext()),
						SharedPreference.getUserToken(getApplicationContext()),page+"");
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
		privateMailThread.start();
	}
	
	private void freshMethod(){
		// Dropping the footer first means a later page of fewer than ten mails does not leave a
		// stale "more" row; the handler adds it again only when a full page arrives.
		if (lvList.getFooterViewsCount() != 0) {
			lvList.removeFooterView(morePrivateMailFooter);
		}
		refresh();
	}
	private void addFootView(){
		lvList.addFooterView(morePrivateMailFooter);
	}

	/**
	 * Built on the main thread with the no-argument Handler constructor, so handleMessage runs on
	 * the UI thread and can touch the views.
	 */
	private Handler freshMessage = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				UIUtil.showToast(PrivateMailsActivity.this,
						R.string.service_net_error);
			}
			if (msg.what == 3) {
				// When the login flag is false after a load, the screen closes, the shared list
				// and page are reset, and the login screen opens instead of showing mails.
				if(!SharedPreference.isHasLogin(getApplicationContext())){
					finish();
					PrivateMailInfo.clear();
					page = 1;
					LoginActivity.show(PrivateMailsActivity.this);
					UIUtil.showToast(PrivateMailsActivity.this,R.string.name_pwd_wrong_login);
				} else {
				int nLength = resultList.size();
				// Exactly ten items are taken as a full page that may have more after it, so the
				// "more" footer is attached; with, say, 7 items no footer is added and paging
				// ends.
				if(nLength == 10){
					addFootView();
				}
				for (int i = 0; i < nLength; i++) {
					PrivateMailInfo.add(resultList.get(i));
				}
				// A new adapter is made on every refresh over the same shared list, so later
				// notifyDataSetChanged calls reach this adapter.
				privateMailAdapter = new PrivateMailAdapter(
						getApplicationContext(),PrivateMailInfo.getPrivateMailInfo());
				lvList.setAdapter(privateMailAdapter);
				lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The footer sits after all mails, so its position equals the list size:
						// with 10 mails, positions 0 to 9 open a mail and position 10 loads more.
						int size = PrivateMailInfo.size();//只为当新闻添加尾部刷新时判断当前项是否为新闻尾部按钮
						if(arg2==size){
							moreNews();
							return;
						}
						// The click position is passed as the index into the shared list, which
						// holds as long as the list has no header views.
						PrivateMailDetailsActivity.show(PrivateMailsActivity.this,arg2);
					}
				});
				lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int arg2, long arg3) {
						if (arg2 == PrivateMailInfo.size()) {// the "more" row is no mail
							return false;
						}
						// The dialog has one option, so only item 0 starts a deletion.
						String[] about = { getString(R.string.privatemail_dele_all) };
						new AlertDialog.Builder(PrivateMailsActivity.this)
								.setTitle(
										getString(R.string.privatemail_options))
								.setItems(about,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int item) {
												switch (item) {
												case 0:
													progressBar.setVisibility(View.VISIBLE);
													progressBar.setProgress(0);
													// The index arg2 is read again on the worker thread,
													// so it refers to whatever mail is at that position
													// when the thread runs.
													delePrivateMailThread = new Thread(new Runnable() {

														@Override
														public void run() {
															Message msg = new Message();
															String result = WebServiceUtil.delePrivateMail(
																	getApplicationContext(),
																	SharedPreference.getMail(getApplicationContext()),
																	SharedPreference.getUserToken(getApplicationContext()),
																	PrivateMailInfo.getPrivateMailInfo().get(arg2).getPrivateMailId());
															if (result.equals("0")){
																// The item is removed only when the service answers
																// "0", by the handler on the main thread. On "8" the
																// failure toast is shown. On "9" the login flag is
																// cleared and the 3 message leads to the login screen
																// instead of a success toast.
																msg.obj = arg2;
																msg.what = 3;
																delePrivateMailMessage.sendMessage(msg);
															} else if (result.equals("8")) {//操作失败
																msg.what = 1;
																delePrivateMailMessage.sendMessage(msg);
															} else if (result.equals("9")) {//暂无登录
																SharedPreference.setHasLogin(getApplicationContext(), false);
																msg.what = 3;
																delePrivateMailMessage.sendMessage(msg);
															}
														}
													});
													delePrivateMailThread
															.start();
													break;
												default:
													break;
												}
											}
										}).show();
						return true;
					}

				});
				}
				// Runs for every code 3 message, whichever login branch was taken, and only when
				// no portrait task is already running.
				if (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING) {
					asyncFreshProtrait();
				}
			}
			// Reached for both codes, so the progress bar is hidden after a failed load as well as
			// a successful one.
			progressBar.setVisibility(View.GONE);
			privateMailThread.interrupt();
		}
	};
	/**
	 * 删除私信
	 */
	private Handler delePrivateMailMessage = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 1 is the service's "8" reply; code 3 covers both a successful delete and a "9"
			// reply, which the login-flag check tells apart.
			if (msg.what == 1) {
				UIUtil.showToast(PrivateMailsActivity.this,
						R.string.privatemail_dele_failed);
			} else if (msg.what == 3) {
				if(!SharedPreference.isHasLogin(getApplicationContext())){
					finish();
					page = 1;
					PrivateMailInfo.clear();
					LoginActivity.show(PrivateMailsActivity.this);
					UIUtil.showToast(PrivateMailsActivity.this,R.string.name_pwd_wrong_login);
				} else {
					UIUtil.showToast(PrivateMailsActivity.this,
							R.string.privatemail_dele_success);
					if (msg.obj != null) {// the deleted position, on "0" only
						PrivateMailInfo.getPrivateMailInfo().remove(
								((Integer) msg.obj).intValue());
					}
					privateMailAdapter.notifyDataSetChanged();
				}
			}
			progressBar.setVisibility(View.GONE);
			delePrivateMailThread.interrupt();
		}
	};

	/**
	 * Downloads the head images one mail at a time in the background and hands each bitmap to
	 * onProgressUpdate on the main thread, which stores it on the matching item.
	 */
	class DownPortraitTask extends
			AsyncTask<TaskParams, TaskParams, TaskResult> {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			// The loop bound is read from the shared list on each pass, while the URLs come from
			// the snapshot taken in asyncFreshProtrait.
			String[] url = new String[PrivateMailInfo.size()];
			for (int i = 0; i < PrivateMailInfo.size(); i++) {
				int count = i;
				try {
					url[i] = param.getString("url" + i);
					Bitmap bm = ImageUtil.getBitmap(url[i], ImageUtil.IMG_URL);

					TaskParams paramBack = new TaskParams();
					paramBack.put("count", count);
					paramBack.put("url", url[i]);
					paramBack.put("bitmap", bm);
					publishProgress(paramBack);

				} catch (Exception e) {
					// An exception on one image is printed and the loop moves on, so one failed
					// download does not stop the rest.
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
				// Only a real Bitmap is stored; anything else in the slot leaves the existing
				// portrait as it is. count is the item's index when the task started; a mail
				// deleted since then shifts the list, so the portrait is set only where that
				// index still holds a mail with the same head URL.
				if (bitmap instanceof Bitmap && PrivateMailInfo.size() > count
						&& param.getString("url").equals(
								PrivateMailInfo.getPrivateMailInfo().get(count).getFromUserHeadUrl())) {
					PrivateMailInfo.getPrivateMailInfo().get(count)
							.setPortrait((Bitmap) bitmap);
					privateMailAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Copies each mail's head URL into the task parameters under keys "url0", "url1" and so on, so
	 * the task works from the URLs as they were at this call even if the list changes later.
	 */
	private void asyncFreshProtrait() {	// 异步刷新用户头像
		TaskParams param = new TaskParams();
		int privateMailCount = PrivateMailInfo.size();
		for (int i = 0; i < privateMailCount; i++) {
			param.put("url" + i, PrivateMailInfo.getPrivateMailInfo().get(i)
					.getFromUserHeadUrl());
		}
		portraitTask = new DownPortraitTask();
		portraitTask.execute(param);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			finish();
			break;
		}
	}
	@Override
	protected void onResume() {

		super.onResume();

		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);

		// Every resume, the first one included, reloads the list from page 1; the refresh in
		// onCreate is skipped by the busy check if this one finds its thread still running.
		freshMethod();
		//清除notification
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}

	@Override
	protected void onPause() {

		super.onPause();

		MobclickAgent.onPause(this);

	}
	
	/**
	 * Entry point for other screens; it starts this activity with a plain explicit intent.
	 */
	static void show(Context context) {
		Intent privatemailsIntent = new Intent(context,
				PrivateMailsActivity.class);
		context.startActivity(privatemailsIntent);
	}
	
	private void moreNews() {	//更多消息
		// Same busy check as refresh, but on the "more" thread; a running portrait download also
		// blocks loading more.
		if ((moreThread != null && moreThread.getState() == Thread.State.RUNNABLE)
				|| (portraitTask != null && portraitTask.getStatus() == AsyncTask.Status.RUNNING))
			return;
		moreProgressBar.setVisibility(View.VISIBLE);
		moreProgressBar.setProgress(0);
		moreThread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				Message addMsg = new Message();
				resultList = new ArrayList<PrivateMailItem>();
				resultList = WebServiceUtil.getPrivateMails(getApplicationContext(),
					SharedPreference.getMail(getApplicationContext()),
					SharedPreference.getUserToken(getApplicationContext()),page+"" );
				// A null or short reply sends code 1 and leaves page unchanged. For example, 7
				// mails arrive as code 1: the footer is removed, the 7 are still appended below,
				// and no further page can be requested.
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
	
	private Handler moreMessage = new Handler() {
		public void handleMessage(Message msg) {
			// Both codes append whatever resultList holds when it is not null; only code 1 removes
			// the footer.
			if (msg.what == 1|| msg.what == 2) {
				if(msg.what == 1){
					lvList.removeFooterView(morePrivateMailFooter);
				}
				if (resultList != null) {
					int nLength = resultList.size();
					for (int i = 0; i < nLength; i++) {
						PrivateMailInfo.add(resultList.get(i));
					}
				}
			}

			// Any running portrait task is cancelled and a new one started over the whole list, so
			// the newly appended mails get their portraits too.
			privateMailAdapter.notifyDataSetChanged();
			if (portraitTask != null && portraitTask.getStatus() == AsyncTask.Status.RUNNING)
				portraitTask.cancel(true);
			asyncFreshProtrait();
			moreProgressBar.setVisibility(View.GONE);
			moreThread.interrupt();
		}
	};
}
