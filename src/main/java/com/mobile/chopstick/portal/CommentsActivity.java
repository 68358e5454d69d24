package com.mobile.chopstick.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.CommentAdapter;
import com.mobile.chopstick.portal.adapter.CommentItem;
import com.mobile.chopstick.portal.data.PrivateMailInfo;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 显示某个领读的评论信息
 * 
 */
public class CommentsActivity extends Activity implements View.OnClickListener {
	private static final int FRESH_FAILED = 1;
	private static final int FRESH_SUCCESS = 2;

	private Button btnBack;
	private TextView tvTitle;
	private Button btnWriteComment;

	private ListView lvList;
	private ProgressBar progressBar;
	private CommentAdapter commentAdapter;

	private List<CommentItem> resultList;
	private Thread commentThread;

	private String endorseId;
	private String endorseUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() returns null when the activity is started without extras, so this activity
		// has to be opened through show().
		Bundle bundle = getIntent().getExtras();
		this.endorseId = bundle.getString("endorseId");
		this.endorseUserName = bundle.getString("endorseUserName");
		setupView();
		refresh();
	}

	private void setupView() {
		setContentView(R.layout.common_list);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(Button.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(TextView.VISIBLE);
		tvTitle.setText(getString(R.string.comment_head_title));
		btnWriteComment = (Button) findViewById(R.id.ibtnSearch);
		btnWriteComment.setVisibility(Button.VISIBLE);
		btnWriteComment.setText(getString(R.string.comment_head_operation));
		btnWriteComment.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		lvList = (ListView) findViewById(R.id.lv_data);
	}

	private void refresh() {
		// A new fetch starts only when no thread exists or the last one has left RUNNABLE. A
		// thread blocked in network I/O may report RUNNABLE, which stops a second fetch from
		// starting.
		if ((commentThread == null) || (commentThread.getState() != Thread.State.RUNNABLE)) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			progressBar.setProgress(0);
			PrivateMailInfo.clear();
			commentThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					// This list is replaced at once by the service result. null from the service
					// means failure, and an empty list means no comments.
					resultList = new ArrayList<CommentItem>();
					resultList = WebServiceUtil.getEndorseComments(getApplicationContext(),
							SharedPreference.getMail(getApplicationContext()),
							SharedPreference.getUserToken(getApplicationContext()), endorseId);
					if (resultList == null) {
						msg.what = FRESH_FAILED;
						freshMessage.sendMessage(msg);
					} else {
						msg.what = FRESH_SUCCESS;
						freshMessage.sendMessage(msg);
					}
				}
			});
			commentThread.start();
		}
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			// Back starts a refresh and then finishes. The handler may then run after the activity
			// has finished.
			refresh();
			finish();
			break;
		case R.id.ibtnSearch:
			writeCommentMethod();
			break;
		default:
			break;
		}
	}

	/**
	 * 写评论
	 */
	private void writeCommentMethod() {
		WriteInfoActivity.show(this, endorseId, endorseUserName, "endorseComment");
		// The comment screen is left so that a new CommentsActivity, with a fresh load, can be
		// opened after writing.
		finish();
	}

	public static void show(Context context, String endorseId, String endorseUserName) {
		Intent commentIntent = new Intent(context, CommentsActivity.class);
		commentIntent.putExtra("endorseId", endorseId);
		commentIntent.putExtra("endorseUserName", endorseUserName);
		context.startActivity(commentIntent);
	}

	/**
	 * 重载后台运行方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 重载恢复后台运行方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 获得信息的处理器
	 */
	private Handler freshMessage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FRESH_FAILED) {
				UIUtil.showToast(CommentsActivity.this, R.string.service_net_error);
			}
			if (msg.what == FRESH_SUCCESS) {
				// An empty result still sets the adapter, so an earlier list gets cleared, and the
				// cached count is stored as "0".
				if (resultList.size() == 0) {
					UIUtil.showToast(CommentsActivity.this, R.string.comment_empty);
				}
				commentAdapter = new CommentSpecificAdapter(getApplicationContext(), resultList);
				lvList.setAdapter(commentAdapter);
				lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						ProfileActivity.show(CommentsActivity.this,
								SharedPreference.getMail(getApplicationContext()), resultList.get(arg2).getMail());
					}
				});
				EndorsesTable endorsesTable = new EndorsesTable();
				// The local endorse table keeps its comment count in step with the size of the
				// fetched list, stored as a string.
				endorsesTable.updateCommentNumber(getApplicationContext(), endorseId, resultList.size() + "");
			}
			// Both outcomes hide the progress bar. With any other what value, commentThread is
			// still interrupted.
			progressBar.setVisibility(ProgressBar.GONE);
			commentThread.interrupt();
		}
	};

	/**
	 * 内部类，适配器
	 */
	class CommentSpecificAdapter extends CommentAdapter {
		public CommentSpecificAdapter(Context _context, List<CommentItem> _commentList) {
			super(_context, _commentList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			// 自定义视图
			CommentViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_item, null);
				holder = new CommentViewHolder();
				holder._tvItemName = (TextView) convertView.findViewById(R.id.tvNickname);
				holder._tvItemDate = (TextView) convertView.findViewById(R.id.tvTime);
				holder._tvItemContent = (TextView) convertView.findViewById(R.id.tvContent);
				holder._btnItemReply = (Button) convertView.findViewById(R.id.reply_to);
				convertView.setTag(holder);
			}
			else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			final String userName = commentList.get(position).getUserName();
			// The user's own comments are labelled with the owner string in place of their name.
			if (SharedPreference.getUserName(context).equals(userName)) {
				holder._tvItemName.setText(context.getString(R.string.screen_owner));
			}
			else {
				holder._tvItemName.setText(userName);
			}
			holder._tvItemDate.setText(commentList.get(position).getTime());
			holder._tvItemContent.setText(commentList.get(position).getContent());
			// A new listener is set on each bind, so a recycled row replies to the user of its
			// current position and not the one it first showed.
			holder._btnItemReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WriteInfoActivity.show(CommentsActivity.this, endorseId, userName, "replyComment");
					finish();
				}
			});
			return convertView;
		}

		protected class CommentViewHolder {
			public TextView _tvItemName;
			public TextView _tvItemDate;
			public TextView _tvItemContent;
			public Button _btnItemReply;
		}
	}
}
