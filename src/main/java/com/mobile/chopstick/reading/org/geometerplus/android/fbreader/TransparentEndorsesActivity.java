/*
 * Shows a paged list of endorsements returned by a keyword search for a mail id, with each page
 * fetched on a background thread and handed to the UI thread through one of two Handlers. refresh
 * resets the static page counter and the shared EndorseInfo store, then fetches the first page,
 * and freshMessage checks the login, fills the store and builds the adapter. Tapping the footer
 * row calls moreNews, whose result moreMessage appends to the store. After a load,
 * DownPortraitTask downloads an avatar for every stored item and publishes each one so its row
 * updates. resultList is written by the worker thread and read by the handler once the message
 * arrives.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.CommentsActivity;
import com.mobile.chopstick.portal.DetailEndorseActivity;
import com.mobile.chopstick.portal.LoginActivity;
import com.mobile.chopstick.portal.adapter.EndorseAdapter;
import com.mobile.chopstick.portal.adapter.EndorseItem;
import com.mobile.chopstick.portal.data.EndorseInfo;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class TransparentEndorsesActivity extends Activity implements
		View.OnClickListener {
	private List<EndorseItem> resultList;
	private ProgressBar progressBar;
	private ProgressBar moreProgressBar;
	private ListView lvList;
	private Thread sharesThread;
	private Thread moreThread;
	/**
	 * Static, so the value outlives a single activity instance; refresh resets it to 1 and each
	 * fetch that adds more results advances it, so the next request asks for the following page.
	 */
	private static int page = 1;
	private String mailId;
	private String info;
	private EndorseAdapter endorseAdapter;
	private View moreSharesFooter;
	private DownPortraitTask portraitTask;

	/**
	 * what 1 means the service failed and what 3 means resultList holds the first page; whatever
	 * the code, the progress bar is hidden and the fetch thread interrupted at the end.
	 */
	private Handler freshMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIUtil.showToast(TransparentEndorsesActivity.this,
						R.string.service_net_error);
			}
			if (msg.what == 3) {
				// A missing login ends this screen, empties the shared store and resets paging
				// before the login screen opens.
				if (!SharedPreference
						.isHasLogin(TransparentEndorsesActivity.this
								.getApplicationContext())) {
					finish();
					EndorseInfo.clear();
					page = 1;
					LoginActivity.show(TransparentEndorsesActivity.this);
					UIUtil.showToast(TransparentEndorsesActivity.this,
							R.string.name_pwd_wrong_login);
				} else {
					int size = resultList.size();
					if (size != 0) {
						// A page of exactly 15 items means more may follow, so the footer is
						// added, but only once thanks to the count check; a shorter page was the
						// last one.
						if (size == 15) {// Load footview
							if (lvList.getFooterViewsCount() == 0) {
								addFootView();
							}
							// if there aren't any elements to fetch the
							// footview won't be shown
						}
						for (int i = 0; i < resultList.size(); i++) {
							EndorseInfo.add(resultList.get(i));
						}
						// The adapter wraps the shared store list, so later adds followed by
						// notifyDataSetChanged show up without a new adapter.
						endorseAdapter = new RefineEndorse(
								getApplicationContext(),
								EndorseInfo.getEndorseInfo());
						lvList.setAdapter(endorseAdapter);
						lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								int size = EndorseInfo.size();
								// Item rows use positions 0 to size-1, so the footer row sits at
								// position size; with 15 items a tap at position 15 loads more.
								if (position == size) {
									moreNews();
								} else {
									DetailEndorseActivity
											.show(TransparentEndorsesActivity.this,
													"endorseFlag", position);
								}
							}
						});
					}

					else {
						UIUtil.showToast(TransparentEndorsesActivity.this,
								R.string.comment_empty);
						finish();
					}
				}
				// A new avatar download starts only if the previous one has finished, so two tasks
				// never write bitmaps at once.
				if (portraitTask == null
						|| portraitTask.getStatus() != AsyncTask.Status.RUNNING) {
					asyncFreshProtrait();
				}
			}
			progressBar.setVisibility(View.GONE);
			sharesThread.interrupt();
		}
	};

	/**
	 * what 1 means the result was null or shorter than a full page, so the footer goes away, but
	 * any partial page that did arrive is still appended.
	 */
	private Handler moreMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// no further full page, remove the footview
				lvList.removeFooterView(moreSharesFooter);
			}
			if (resultList != null) {
				int size = resultList.size();
				for (int i = 0; i < size; i++) {
					EndorseInfo.add(resultList.get(i));
				}
			}
			endorseAdapter.notifyDataSetChanged();
			// A running avatar task is cancelled and a new one started, so the download also
			// covers the rows just appended.
			if (portraitTask != null
					&& portraitTask.getStatus() == AsyncTask.Status.RUNNING) {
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
		// Both extras are put there by show(); getExtras returns null if the activity is started
		// without extras.
		Bundle bundle = getIntent().getExtras();
		mailId = bundle.getString("mailId");
		info = bundle.getString("info");
		setupView();
		refresh();
	}

	private void setupView() {
		this.setContentView(R.layout.transparent_endorse_list);
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		lvList = (ListView) findViewById(R.id.lv_data);
		// init footview
		moreSharesFooter = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_footer, null);
		moreProgressBar = (ProgressBar) moreSharesFooter
				.findViewById(R.id.more_progressBar);
	}

	/**
	 * refresh
	 */
	private void refresh() {
		// A refresh is ignored while a fetch thread is RUNNABLE or an avatar task is running,
		// which stops parallel loads from mixing into the shared store.
		if ((sharesThread == null || sharesThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			page = 1;
			EndorseInfo.clear();
			sharesThread = new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					resultList = new ArrayList<EndorseItem>();
					resultList = WebServiceUtil.keySearch(
							getApplicationContext(), TransparentEndorsesActivity.this
									.mailId,
							SharedPreference
									.getUserToken(getApplicationContext()),
							TransparentEndorsesActivity.this.info,
							"" + page);
					// null signals a service exception; page is not advanced, so a retry asks for
					// the same page again.
					if (resultList == null) {// Service exception
						msg.what = 1;
						freshMessage.sendMessage(msg);
					} else {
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

	/**
	 * more info
	 */
	private void moreNews() {
		// Same guard as refresh: a tap on the footer during a load or an avatar download does
		// nothing.
		if ((moreThread == null || moreThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			moreProgressBar.setVisibility(View.VISIBLE);
			moreProgressBar.setProgress(0);
			moreThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message addMsg = new Message();
					// visit the newer data
					resultList = new ArrayList<EndorseItem>();
					resultList = WebServiceUtil.keySearch(
							getApplicationContext(), TransparentEndorsesActivity.this
									.mailId,
							SharedPreference
									.getUserToken(getApplicationContext()),
							TransparentEndorsesActivity.this.info,
							"" + page);
					// load full page
					if (resultList == null || resultList.size() != 15) {
						addMsg.what = 1;
						// no more data, the footview is gone;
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
	 * Refresh the portraits asynchronously
	 */
	private void asyncFreshProtrait() {
		// Values are keyed by index as "url0", "mail0", "url1" and so on, so the task can read
		// them back by row position.
		TaskParams param = new TaskParams();
		int endorseCount = EndorseInfo.size();
		for (int i = 0; i < endorseCount; i++) {
			param.put("url" + i, EndorseInfo.getEndorseInfo().get(i)
					.getHeadUrl());
			param.put("mail" + i, EndorseInfo.getEndorseInfo().get(i).getMail());
		}
		portraitTask = new DownPortraitTask();
		portraitTask.execute(param);
	}

	/**
	 * Down Protrait in network thread
	 */
	class DownPortraitTask extends
			AsyncTask<TaskParams, TaskParams, TaskResult> {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// Loops over the store's size at run time, reading each url and mail by index; each
			// bitmap is published with its index, and an exception for one item is logged and
			// skipped so the rest still load.
			TaskParams param = params[0];
			Bitmap bm;
			int count;
			String[] url = new String[EndorseInfo.size()];
			String[] mail = new String[EndorseInfo.size()];
			for (int i = 0; i < EndorseInfo.size(); i++) {
				count = i;
				try {
					url[i] = param.getString("url" + i);
					mail[i] = param.getString("mail" + i);
					bm = ImageUtil.getBitmap(url[i], ImageUtil.IMG_URL);
					TaskParams paramBack = new TaskParams();
					paramBack.put("count", count);
					paramBack.put("bitmap", bm);
					this.publishProgress(paramBack);
				} catch (Exception e) {
					Log.v("mess", "exception in downTask");
					e.printStackTrace();
				}
			}
			return TaskResult.OK;
		}

		@Override
		protected void onProgressUpdate(TaskParams... values) {
			super.onProgressUpdate(values);
			TaskParams param = values[0];
			// notify UI
			synchronized (param) {
				int count = param.getInt("count");
				Object bitmap = param.get("bitmap");
				if (bitmap instanceof Bitmap) {
					EndorseInfo.getEndorseInfo().get(count)
							.setPortrait((Bitmap) bitmap);
					endorseAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Row adapter for this screen's item layout; a recycled row keeps its views in an
	 * EndorseViewHolder tag so findViewById runs only when a row is first inflated.
	 */
	class RefineEndorse extends EndorseAdapter {

		public RefineEndorse(Context context, List<EndorseItem> endorseList) {
			super(context, endorseList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			EndorseViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.transparent_endorse_item, null);
				holder = new EndorseViewHolder();
				holder._ivItemPortrait = (ImageView) convertView
						.findViewById(R.id.ivPortrait);
				holder._tvItemName = (TextView) convertView
						.findViewById(R.id.tvNick);
				holder._tvItemName.getPaint().setFakeBoldText(true);
				holder._tvItemTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				holder._tvItemEndorse = (TextView) convertView
						.findViewById(R.id.tvEndorse);
				holder._tvItemTxt = (TextView) convertView
						.findViewById(R.id.tvTxt);
				holder._tvItemResourceName = (TextView) convertView
						.findViewById(R.id.tvResourceName);
				holder._tvItemResourceName.getPaint().setFakeBoldText(true);
				holder._btnComment = (Button) convertView
						.findViewById(R.id.btnComment);
				convertView.setTag(holder);
			} else {
				holder = (EndorseViewHolder) convertView.getTag();
			}
			holder._ivItemPortrait.setImageBitmap(endorseList.get(position)
					.getPortrait());
			// Entries whose mail equals the logged-in user's mail show the screen_owner string
			// instead of the user name.
			String myMaidId = SharedPreference.getMail(context);
			if (endorseList.get(position).getMail().equals(myMaidId)) {
				holder._tvItemName.setText(context
						.getString(R.string.screen_owner));
			} else {
				holder._tvItemName.setText(endorseList.get(position)
						.getUserName());
			}
			holder._tvItemTime.setText(endorseList.get(position).getTime());
			holder._tvItemEndorse.setText(endorseList.get(position)
					.getEndorse());
			String txt = endorseList.get(position).getTxt();
			// Text longer than 50 characters is cut to its first 50 plus "...", so a 60-character
			// text shows 50 characters and the ellipsis.
			holder._tvItemTxt
					.setText(txt.length() > 50 ? (txt.substring(0, 50) + "...")
							: txt);
			holder._tvItemResourceName.setText(endorseList.get(position)
					.getName());
			holder._btnComment.setText(endorseList.get(position)
					.getCommentNum());
			// The row position is stored as the button's id so the click listener can tell which
			// entry to open comments for.
			holder._btnComment.setId(position);
			holder._btnComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = v.getId();
					CommentsActivity.show(
							TransparentEndorsesActivity.this,
							EndorseInfo.getEndorseInfo().get(position)
									.getEndorseId(), EndorseInfo
									.getEndorseInfo().get(position)
									.getUserName());
				}
			});
			return convertView;
		}

		protected class EndorseViewHolder {
			public ImageView _ivItemPortrait;
			public TextView _tvItemName;
			public TextView _tvItemTime;
			public TextView _tvItemEndorse;
			public TextView _tvItemTxt;
			public TextView _tvItemResourceName;
			public Button _btnComment;
		}
	}

	/**
	 * Click
	 */
	@Override
	public void onClick(View v) {
		// The back button finishes the screen; the search button reloads from the first page.
		switch (v.getId()) {
		case R.id.ibtnBack:
			finish();
			break;
		case R.id.ibtnSearch:
			freshMethod();
			break;
		default:
			break;
		}
	}

	/**
	 * refresh
	 */
	private void freshMethod() {
		// The footer is removed first so freshMessage adds it back only if the new first page is
		// full.
		if (lvList.getFooterViewsCount() != 0) {
			lvList.removeFooterView(moreSharesFooter);
		}
		refresh();
	}

	/**
	 * Starts this screen with the mailId and info extras that onCreate reads to build the search.
	 */
	public static void show(Context context, String mailId, String info) {
		Intent endorsesIntent = new Intent(context,
				TransparentEndorsesActivity.class);
		endorsesIntent.putExtra("mailId", mailId);
		endorsesIntent.putExtra("info", info);
		context.startActivity(endorsesIntent);
	}
}
