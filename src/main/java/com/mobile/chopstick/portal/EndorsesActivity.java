/*
 * Shows a paged list of endorsements from one of five sources, chosen by the "activityFlag" extra:
 * shares, ebook, mobile news, a ranked user, or the local table. refresh and moreNews each fetch
 * on a worker thread into the shared field resultList and post a result code to their Handler. On
 * the main thread the Handler appends resultList to the static EndorseInfo store, which the
 * adapter, the delete thread and DownPortraitTask all index by position. After each load,
 * DownPortraitTask downloads head images in order and sends each one back to the main thread to
 * set that row's portrait. onCreate must read the flags before setupView, because the title
 * depends on them.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.EndorseAdapter;
import com.mobile.chopstick.portal.adapter.EndorseItem;
import com.mobile.chopstick.portal.data.EndorseInfo;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享/推荐列表页面
 * 
 */
public class EndorsesActivity extends Activity implements View.OnClickListener {
	private Button btnBack;
	private TextView tvTitle;
	private Button btnFresh;
	/**
	 * Sent as the user id in the share, ebook and mobile-news requests and in deletion. Comparing
	 * it with toId decides whether long-press delete is offered, and for rankFlag it becomes the
	 * title.
	 */
	private String mailId;
	private String toId;
	private EndorseAdapter endorseAdapter;
	private ListView lvList;
	private ProgressBar progressBar;
	private ProgressBar moreProgressBar;
	/**
	 * Written by whichever worker thread ran last and read by a Handler only after that thread's
	 * message arrives, so refresh and moreNews share it.
	 */
	private List<EndorseItem> resultList;
	private Thread sharesThread;
	private Thread moreThread;
	private Thread deleEndorseThread;
	private View moreSharesFooter;
	/**
	 * Static, so every instance of this screen shares one page counter. refresh resets it to 1,
	 * and it names the next page to request.
	 */
	private static int page = 1;
	/**
	 * onCreate sets at most one of these flags from activityFlag. If none matches, all stay false,
	 * no source is queried and the empty default list loads as an empty success.
	 */
	private boolean shareFlag = false;
	private boolean ebookFlag = false;
	private boolean mobilenewsFlag = false;
	private boolean localFlag = false;
	private boolean rankFlag = false;
	/**
	 * Read only for the local source, where it is passed to the EndorsesTable query.
	 */
	private String info;
	/**
	 * Checked in onResume. When it is true the list is reloaded from page 1 and the flag is
	 * cleared.
	 */
	public static volatile boolean isCommentsChange = false;
	private DownPortraitTask portraitTask;
	/**
	 * Runs on the main thread. It receives what 1 when deletion failed and what 3 when it
	 * succeeded.
	 */
	private Handler deleEndorseMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 删除失败
				UIUtil.showToast(EndorsesActivity.this,
						R.string.endorse_dele_failed);
			} else if (msg.what == 3) {// 删除成功
				UIUtil.showToast(EndorsesActivity.this,
						R.string.endorse_dele_success);
				if (msg.obj != null) {// the deleted position, on "0" only
					EndorseInfo.getEndorseInfo().remove(
							((Integer) msg.obj).intValue());
				}
				// The in-memory removal comes first, so the adapter redraws the shortened list.
				endorseAdapter.notifyDataSetChanged();
			}
			progressBar.setVisibility(View.GONE);
			deleEndorseThread.interrupt();
		}
	};
	/**
	 * Receives refresh results: what 1 for a null result and what 3 for a loaded first page.
	 */
	private Handler freshMessage = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 网络异常
				UIUtil.showToast(EndorsesActivity.this, R.string.service_net_error);
			}
			if (msg.what == 3) {// 加载完毕
				int size = resultList.size();
				// Local lists come from the table in one query with no paging, so they never get
				// the "more" footer. Other sources get it only after a full first page of 10
				// items.
				if (!localFlag) {
					if (size == 10
							&& lvList.getFooterViewsCount() == 0) {// 添加底部
						addFootView();
					}
				}
				for (int i = 0; i < size; i++) {
					EndorseInfo.add(resultList.get(i));
				}
				// A new adapter wraps the same EndorseInfo list on every refresh, so later appends
				// only need notifyDataSetChanged.
				endorseAdapter = new RefineEndorse(getApplicationContext(),
						EndorseInfo.getEndorseInfo());
				lvList.setAdapter(endorseAdapter);
				lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int size = EndorseInfo.size();
						// The footer sits right after the last item, so its position equals the
						// item count. With 10 items, position 10 loads the next page.
						if (position == size) {
							moreNews();
						} else {
							DetailEndorseActivity.show(EndorsesActivity.this,
									"endorseFlag", position);
						}
					}
				});
				// Deletion is offered only when the user is viewing their own shares.
				if (shareFlag && mailId.equals(toId)) {
					// 长按删除
					lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// The dialog has one option, so item index 0 always means delete.
							String[] items = { getString(R.string.shareds_dele) };
							new AlertDialog.Builder(EndorsesActivity.this)
									.setTitle(
											getString(R.string.shareds_options))
									.setItems(items,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int item) {
													if (item == 0) {
														progressBar
																.setVisibility(View.VISIBLE);
														progressBar
																.setProgress(0);
														deleEndorseThread = new Thread(
																new Runnable() {
																	@Override
																	public void run() {
																		Message msg = new Message();
																		// The id is looked up on the worker thread at the
																		// position captured when the long press happened.
																		String endorseId = EndorseInfo
																				.getEndorseInfo()
																				.get(position)
																				.getEndorseId();
																		String result = WebServiceUtil
																				.deleEndorse(
																						getApplicationContext(),
																						mailId,
																						SharedPreference
																								.getUserToken(getApplicationContext()),
																						endorseId);
																		// Result codes: "0" removes the item from the local
																		// table and has the handler remove it from memory
																		// on the main thread; "8" shows the failure toast;
																		// "9" marks the user as logged out and shows the
																		// failure toast too, as nothing was deleted. Any
																		// other code sends no message.
																		if (result
																				.equals("0")) {
																			msg.obj = position;
																			// The local row is removed on the worker thread,
																			// before the message, so only the in-memory list is
																			// left for the main thread.
																			new EndorsesTable()
																					.deleteSpecificEndorse(
																							getApplicationContext(),
																							mailId,
																							endorseId);
																			msg.what = 3;
																			deleEndorseMessage
																					.sendMessage(msg);
																		} else if (result
																				.equals("8")) {
																			msg.what = 1;
																			deleEndorseMessage
																					.sendMessage(msg);
																		}else if(result.equals("9")){
																			SharedPreference.setHasLogin(getApplicationContext(), false);
																			msg.what = 1;
																			deleEndorseMessage
																			.sendMessage(msg);
																		}
																	}

																});
														deleEndorseThread
																.start();
													}

												}
											}).show();

							// Returning true consumes the long press, so no item click
							// follows it.
							return true;
						}
					});
				}
				// 开启异步线程更新头像
				if (portraitTask == null
						|| portraitTask.getStatus() != AsyncTask.Status.RUNNING) {// 没有在运行
					asyncFreshProtrait();

				}

			}
			// The spinner is hidden whatever the outcome, including what 1 or a failed fetch.
			progressBar.setVisibility(View.GONE);
			sharesThread.interrupt();
		}
	};

	/**
	 * Receives moreNews results: what 1 for a short last page, what 2 for a full page and what 3
	 * for a network error.
	 */
	private Handler moreMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 means the page held fewer than 10 items, so the footer is removed. The items
			// that did arrive are still appended below. what 3 is a network error: nothing came.
			if (msg.what == 1) {
				lvList.removeFooterView(moreSharesFooter);
			} else if (msg.what == 3) {
				UIUtil.showToast(EndorsesActivity.this, R.string.service_net_error);
			}
			// Example: a full page (what 2) appends all 10 items, and a last page of 4 (what 1)
			// appends 4 after the footer is removed.
			int size = msg.what == 3 ? 0 : resultList.size();
			for (int i = 0; i < size; i++) {
				EndorseInfo.add(resultList.get(i));
			}
			endorseAdapter.notifyDataSetChanged();
			// 更新头像
			if (portraitTask != null
					&& portraitTask.getStatus() == AsyncTask.Status.RUNNING) {
				// Any running task is cancelled, and a new one is started from index 0 so it
				// covers the items just appended.
				portraitTask.cancel(true);
			}
			asyncFreshProtrait();
			moreProgressBar.setVisibility(View.GONE);
			moreThread.interrupt();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be present and include activityFlag, because it is compared with equals
		// before any check.
		Bundle bundle = getIntent().getExtras();
		mailId = bundle.getString("mailId");
		toId = bundle.getString("toId");
		String activityFlag = bundle.getString("activityFlag");
		if (activityFlag.equals("shareFlag")) {// 分享
			shareFlag = true;
		} else if (activityFlag.equals("ebookFlag")) {// Ebook
			ebookFlag = true;
		} else if (activityFlag.equals("mobilenewsFlag")) {// mobilenews
			mobilenewsFlag = true;
		} else if (activityFlag.equals("rankFlag")) {// 排行榜
			rankFlag = true;
		} else if (activityFlag.equals("localFlag")) {// 本地
			localFlag = true;
			info = bundle.getString("info");
		}
		setupView();
		refresh();
	}

	private void setupView() {
		// The shared list layout's search button is relabelled and used as the refresh control.
		this.setContentView(R.layout.common_list);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		btnFresh = (Button) findViewById(R.id.ibtnSearch);
		btnFresh.setVisibility(View.VISIBLE);
		btnFresh.setText(getString(R.string.function_fresh));
		btnFresh.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		if (shareFlag) {
			tvTitle.setText(getString(R.string.shareds_head_title));
		} else if (ebookFlag) {
			tvTitle.setText(getString(R.string.shareds_ebook_endorse_title));
		} else if (mobilenewsFlag) {
			tvTitle.setText(getString(R.string.shareds_mobilenews_endorse_title));
		} else if (localFlag) {
			tvTitle.setText(getString(R.string.shareds_local_endorse_title));
		} else if (rankFlag) {
			// Ids longer than 8 characters show their first 7 plus "...". A 12-character id
			// becomes 7 characters and the ellipsis, while an 8-character id is shown whole.
			tvTitle.setText(mailId.length()>8?(mailId.substring(0, 7)+"..."):mailId);
		}

		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		lvList = (ListView) findViewById(R.id.lv_data);
		// The footer is inflated once and reused: it is added after a full first page and removed
		// on a short page or on manual refresh.
		moreSharesFooter = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_footer, null);// 底部
		moreProgressBar = (ProgressBar) moreSharesFooter
				.findViewById(R.id.more_progressBar);
	}

	private void refresh() {
		// A new load starts only if no earlier refresh thread is in the RUNNABLE state and no
		// portrait task is running.
		if ((sharesThread == null || sharesThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			// The page is reset and the store cleared before the thread starts, so freshMessage
			// appends onto an empty list.
			page = 1;
			EndorseInfo.clear();
			sharesThread = new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					// This empty default stays if no flag matched, and it counts as success.
					resultList = new ArrayList<EndorseItem>();
					if (shareFlag) {
						resultList = WebServiceUtil
								.getShares(
										EndorsesActivity.this
												.getApplicationContext(),
										mailId,
										SharedPreference
												.getUserToken(getApplicationContext()),
										toId, "" + page);
					} else if (ebookFlag) {
						resultList = WebServiceUtil
								.getEbookEndorse(
										EndorsesActivity.this
												.getApplicationContext(),
										mailId,
										SharedPreference
												.getUserToken(getApplicationContext()),
										"" + page);
					} else if (mobilenewsFlag) {
						resultList = WebServiceUtil
								.getMobileNewsEndorse(
										EndorsesActivity.this
												.getApplicationContext(),
										mailId,
										SharedPreference
												.getUserToken(getApplicationContext()),
										"" + page);
					} else if (localFlag) {
						// The local source ignores page and returns its whole result at once.
						resultList = new EndorsesTable().getResourceEndorses(
								getApplicationContext(), mailId, info);
					} else if (rankFlag) {
						resultList = WebServiceUtil.specificSourceEndorses(
								getApplicationContext(), toId, "" + page);
					}
					if (resultList == null) {
						msg.what = 1;
						freshMessage.sendMessage(msg);
					} else {
						// Any non-null result advances the page. Loading page 1 sets page to 2,
						// which moreNews then requests.
						page++;
						msg.what = 3;
						freshMessage.sendMessage(msg);
					}
				}
			});
			sharesThread.start();
		}
	}

	private void addFootView() {
		lvList.addFooterView(moreSharesFooter);
	}

	private void moreNews() {
		// Uses the same guard as refresh, with moreThread in place of sharesThread.
		if ((moreThread == null || moreThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			moreProgressBar.setVisibility(View.VISIBLE);
			moreProgressBar.setProgress(0);
			// The local source has no branch here, because local lists never show the footer that
			// triggers this method.
			moreThread = new Thread(new Runnable() {

				@Override
				public void run() {
					Message addMsg = new Message();
					resultList = new ArrayList<EndorseItem>();
					if (shareFlag) {
						resultList = WebServiceUtil
								.getShares(
										EndorsesActivity.this
												.getApplicationContext(),
										mailId,
										SharedPreference
												.getUserToken(getApplicationContext()),
										toId, "" + page);
					} else if (ebookFlag) {
						resultList = WebServiceUtil
								.getEbookEndorse(
										EndorsesActivity.this
												.getApplicationContext(),
										mailId,
										SharedPreference
												.getUserToken(getApplicationContext()),
										"" + page);
					} else if (mobilenewsFlag) {
						resultList = WebServiceUtil
								.getMobileNewsEndorse(
										EndorsesActivity.this
												.getApplicationContext(),
										mailId,
										SharedPreference
												.getUserToken(getApplicationContext()),
										"" + page);
					}else if (rankFlag) {
						resultList = WebServiceUtil.specificSourceEndorses(
								getApplicationContext(), toId, "" + page);
					}
					
					// A page holding anything other than 10 items is treated as the last one. page
					// advances only after a full page. A null result is a network error (what 3).
					if (resultList == null) {// 网络异常
						addMsg.what = 3;
						moreMessage.sendMessage(addMsg);
					} else if (resultList.size() != 10) {// 没有更多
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

	/**
	 * 获取头像
	 */
	private void asyncFreshProtrait() {
		// Keys run "url0" to "url(n-1)" in list order, so DownPortraitTask can map each download
		// back to a row index.
		TaskParams param = new TaskParams();
		int endorseCount = EndorseInfo.size();
		for (int i = 0; i < endorseCount; i++) {
			param.put("url" + i, EndorseInfo.getEndorseInfo().get(i)
					.getHeadUrl());
		}
		// A fresh task is created each time, because an AsyncTask instance can be executed only
		// once.
		portraitTask = new DownPortraitTask();
		portraitTask.execute(param);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			finish();
			break;
		case R.id.ibtnSearch:
			freshMethod();
			break;
		}
	}

	private void freshMethod() {
		// The footer is removed first because freshMessage adds it only when the footer count is
		// 0. This way a full first page gets exactly one footer.
		if (lvList.getFooterViewsCount() != 0) {
			lvList.removeFooterView(moreSharesFooter);
		}
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCommentsChange) {
			// Reloads when another screen has set isCommentsChange, for example after comment
			// counts changed.
			freshMethod();
			isCommentsChange = false;
		}
		// This analytics call is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Used for every source except the local one. The five-argument form adds the info extra that
	 * "localFlag" needs.
	 */
	public static void show(Context context, String mailId, String toId,
			String activityFlag) {
		Intent endorsesIntent = new Intent(context, EndorsesActivity.class);
		endorsesIntent.putExtra("mailId", mailId);
		endorsesIntent.putExtra("toId", toId);
		endorsesIntent.putExtra("activityFlag", activityFlag);
		context.startActivity(endorsesIntent);
	}

	public static void show(Context context, String mailId, String toId,
			String activityFlag, String info) {
		Intent endorsesIntent = new Intent(context, EndorsesActivity.class);
		endorsesIntent.putExtra("mailId", mailId);
		endorsesIntent.putExtra("toId", toId);
		endorsesIntent.putExtra("activityFlag", activityFlag);
		endorsesIntent.putExtra("info", info);
		context.startActivity(endorsesIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class DownPortraitTask extends AsyncTask<TaskParams, TaskParams, TaskResult> {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			int count = 0;
			String[] url = new String[EndorseInfo.size()];
			for (int i = 0; i < EndorseInfo.size(); i++) {
				count = i;
				try {
					url[i] = param.getString("url" + i);
					Bitmap bm = ImageUtil.getBitmap(url[i], ImageUtil.IMG_URL);
					TaskParams paramBack = new TaskParams();
					paramBack.put("count", count);
					paramBack.put("url", url[i]);
					paramBack.put("bitmap", bm);
					// Sends the bitmap, its index and its URL to onProgressUpdate on the main
					// thread, one item at a time.
					publishProgress(paramBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returns OK even when individual downloads failed, since those exceptions are caught
			// per item.
			return TaskResult.OK;
		}

		@Override
		protected void onProgressUpdate(TaskParams... values) {
			super.onProgressUpdate(values);
			TaskParams param = values[0];
			// The lock is on this one progress object, which no other code in this screen locks.
			synchronized (param) {
				int count = param.getInt("count");
				Object bitmap = param.get("bitmap");
				// Only real bitmaps are applied. A missing image leaves the item's current
				// portrait in place. An endorsement deleted since the task started shifts the
				// list, so the portrait is set only where the index still holds one with the same
				// head URL.
				if (bitmap instanceof Bitmap && EndorseInfo.size() > count
						&& param.getString("url").equals(EndorseInfo.getEndorseInfo().get(count).getHeadUrl())) {
					EndorseInfo.getEndorseInfo().get(count)
							.setPortrait((Bitmap) bitmap);
					endorseAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Binds each endorsement row and reuses inflated rows through a tag-stored view holder.
	 */
	class RefineEndorse extends EndorseAdapter {

		public RefineEndorse(Context context, List<EndorseItem> endorseList) {
			super(context, endorseList);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			EndorseViewHolder holder;
			LayoutInflater mInflater = LayoutInflater.from(context);
			// A row is inflated only when there is no recycled view to reuse. Otherwise its holder
			// comes from the view tag.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.endorse_item, null);
				holder = new EndorseViewHolder();
				holder._ivItemPortrait = (ImageView) v.findViewById(R.id.ivPortrait);
				holder._tvItemName = (TextView) v.findViewById(R.id.tvNick);
				holder._tvItemName.getPaint().setFakeBoldText(true);
				holder._tvItemTime = (TextView) v.findViewById(R.id.tvTime);
				holder._tvItemEndorse = (TextView) v.findViewById(R.id.tvEndorse);
				holder._tvItemTxt = (TextView) v.findViewById(R.id.tvTxt);
				holder._tvItemResourceName = (TextView) v.findViewById(R.id.tvResourceName);
				holder._tvItemResourceName.getPaint().setFakeBoldText(true);
				holder._btnComment = (Button) v.findViewById(R.id.btnComment);
				v.setTag(holder);
			} else {
				holder = (EndorseViewHolder) convertView.getTag();
			}
			// The portrait is whatever DownPortraitTask has set so far, and it is refreshed
			// through notifyDataSetChanged.
			holder._ivItemPortrait.setImageBitmap(endorseList.get(position)
					.getPortrait());
			// Rows written by the logged-in user show the owner label instead of their user name.
			String myMaidId=SharedPreference.getMail(context);
			if(endorseList.get(position)
					.getMail().equals(myMaidId)){
				holder._tvItemName.setText(context.getString(R.string.screen_owner));
			}else{
				holder._tvItemName.setText(endorseList.get(position)
						.getUserName());
			}
			holder._tvItemTime.setText(endorseList.get(position).getTime());
			holder._tvItemEndorse.setText(endorseList.get(position)
					.getEndorse());
			final String txt = endorseList.get(position).getTxt();
			// Text longer than 50 characters is cut to 50 plus "...". An 80-character text shows
			// as 53 characters.
			holder._tvItemTxt.setText(txt.length() > 50 ? (txt
					.substring(0, 50) + "...")
					: txt);
			holder._tvItemResourceName
					.setText(endorseList.get(position).getName());
			holder._btnComment.setText(endorseList.get(position)
					.getCommentNum());
			// The button's view id is overwritten with the row position, so the listener can read
			// the index back from v.getId() even after the row is recycled.
			holder._btnComment.setId(position);
			holder._btnComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opening comments requires a login. Otherwise the login screen opens and a
					// toast explains why.
					if (SharedPreference
							.isHasLogin(getApplicationContext())) {
						int position = v.getId();
						CommentsActivity.show(
								EndorsesActivity.this,
								EndorseInfo.getEndorseInfo()
										.get(position).getEndorseId(),
								EndorseInfo.getEndorseInfo()
										.get(position).getUserName());
					} else {
						LoginActivity
								.show(EndorsesActivity.this);
						UIUtil.showToast(
								EndorsesActivity.this,
								R.string.chop_index_comment_no_login);
					}
				}
			});
			return v;
		}

		/**
		 * Holds the row's child views so that recycled rows skip repeated findViewById lookups.
		 */
		protected class EndorseViewHolder {
			public ImageView _ivItemPortrait;
			public TextView _tvItemName;
			public TextView _tvItemEndorse;
			public TextView _tvItemTime;
			public TextView _tvItemTxt;
			public TextView _tvItemResourceName;
			public Button _btnComment;
		}

	}
}
