/*
 * Shows one endorsement, looked up locally by the endorseId extra, and lets the user open its
 * comments, delete it or close. setupView binds the views once in onCreate. initData fills them
 * from EndorsesTable on every onResume, so the data is read again after returning from the
 * comments screen. Deleting removes the local row at once, calls the web service on a background
 * thread and redraws the current reader view before finishing.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.CommentsActivity;
import com.mobile.chopstick.portal.adapter.EndorseItem;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application.ZLApplication;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view.ZLView;

public class ShowEndorseActivity extends Activity implements View.OnClickListener{
	private ImageView ivClose;
	private ImageView ivPortrait;
	private TextView tvNick;
	private TextView tvTime;
	private TextView tvEndorse;
	private TextView tvTxt;
	private TextView tvResourceName;
	private Button btnDele;
	private Button btnComment;
	private String endorseId;
	private EndorsesTable endorsesTable = new EndorsesTable();
	private EndorseItem endorseItem;
	private String mailId;
	public static boolean isCommentsChange = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		endorseId = this.getIntent().getExtras().getString("endorseId");
		setupView();
	}
	
	/**
	 * Reloads the endorsement from the local table by endorseId and fills every view with it.
	 */
	private void initData() {
		mailId = SharedPreference.getMail(getApplicationContext());
		endorseItem = endorsesTable
				.getEndorse(getApplicationContext(), endorseId);
		ivPortrait.setImageBitmap(ImageUtil.getBitmap(endorseItem.getHeadUrl(), ImageUtil.IMG_URL));
		// The user's own endorsement shows the owner label instead of a user name.
		if(endorseItem.getMail().equals(mailId)) {
			tvNick.setText(getString(R.string.screen_owner));
		} else {
			tvNick.setText(endorseItem.getUserName());
		}
		tvTime.setText(endorseItem.getTime());
		tvEndorse.setText(endorseItem.getEndorse());
		tvTxt.setText(endorseItem.getTxt());
		tvResourceName.setText(endorseItem.getName());
		btnComment.setText(endorseItem.getCommentNum());
	}
	
	/**
	 * Binds views and click listeners only; the data comes later from initData in onResume.
	 */
	private void setupView() {
		setContentView(R.layout.show_endorse);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
		tvNick = (TextView) findViewById(R.id.tvNick);
		tvNick.getPaint().setFakeBoldText(true);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvEndorse = (TextView) findViewById(R.id.tvEndorse);
		tvTxt = (TextView) findViewById(R.id.tvTxt);
		tvResourceName = (TextView) findViewById(R.id.tvResourceName);
		tvResourceName.getPaint().setFakeBoldText(true);
		btnDele = (Button) findViewById(R.id.btnDele);
		btnComment = (Button) findViewById(R.id.btnComment);
		btnComment.setOnClickListener(this);
		btnDele.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnComment:
			commentMethod();
			break;
		case R.id.btnDele:
			deleMethod();
			break;
		case R.id.ivClose:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes the local row first; the web call runs unawaited on its own thread, and the current
	 * view is redrawn so it reflects the local deletion.
	 */
	private void deleMethod() {
		EndorsesTable endorsesTable = new EndorsesTable();
		endorsesTable.deleteSpecificEndorse(getApplicationContext(), mailId, endorseId);
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						WebServiceUtil.deleEndorse(getApplicationContext(), mailId, SharedPreference.getUserToken(getApplicationContext()), endorseId);
					}
		}).start();
		ZLView view = ZLApplication.Instance().getCurrentView();
		view.refreshCanvas();
		finish();
	}
	
	private void commentMethod() {
		CommentsActivity.show(this,endorseId, endorseItem.getUserName());
	}

    public static void show(Context context, String endorseId) {
        Intent showEndorseIntent = new Intent(context, ShowEndorseActivity.class);
        showEndorseIntent.putExtra("endorseId", endorseId);
        context.startActivity(showEndorseIntent);
    }

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}	
}
