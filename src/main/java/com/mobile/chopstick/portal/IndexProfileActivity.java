/*
 * Shows the signed-in user's own profile page and routes taps on it to search, edit, follower,
 * share, private-mail and sync screens. A worker thread builds a Profile, fetches the head image
 * and posts a Message to selfProfileMessage. That handler fills the views from the shared profile
 * field and the bitmap in obj. On creation the profile comes from local preferences; the refresh
 * button and later resumes fetch it over the network instead. While a load runs, the progress bar
 * is visible and the refresh button and edit button are disabled.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.data.Profile;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

public class IndexProfileActivity extends Activity implements
		View.OnClickListener {
	private TextView tvTitle;
	private Button btnSearch, btnOperation, btnEdit;
	private RelativeLayout safe, rlayAttention, rlayFun, rlayShare, rlayMail;
	private ImageView ivPortrait, ivGender;
	private TextView tvNickName, tvPhoneNumber, tvAttentionNum, tvFunNum,
			tvShareNum, tvMailNum;
	private ProgressBar progressBar;
	/**
	 * Gate checked in onClick before a refresh starts; false from the start of a load until the
	 * handler has processed its result, so taps during a load are ignored even if the disabled
	 * button still delivers one.
	 */
	private boolean refreshBtnCanWork = false;
	/**
	 * Kept so the handler can interrupt the thread that posted the current message, told apart by
	 * msg.arg1.
	 */
	private Thread selfProfileThread, refreshSelfThread;
	/**
	 * Written by a worker thread and read on the UI thread by the handler; the worker assigns it
	 * before sending the message, so the handler sees the value that message belongs to.
	 */
	private Profile profile;
	/**
	 * Read once at creation; every later web call, the follower/share screens and the switch-user
	 * cleanup use this copy rather than re-reading preferences.
	 */
	private String mailId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mailId = SharedPreference.getMail(getApplicationContext());
		setupView();
		// This leaves the progress bar visible, so the onResume that follows onCreate skips the
		// network load and only the local load runs at startup.
		refreshSelfProfile();
	}

	private void setupView() {
		setContentView(R.layout.user_info);
		btnSearch = (Button) findViewById(R.id.ibtnBack);
		btnSearch.setVisibility(Button.VISIBLE);
		btnSearch.setOnClickListener(this);
		btnSearch.setText(R.string.head_search);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(TextView.VISIBLE);
		btnOperation = (Button) findViewById(R.id.ibtnSearch);
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
		tvNickName = (TextView) findViewById(R.id.tvNick);
		ivGender = (ImageView) findViewById(R.id.ivGental);
		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		btnEdit = (Button) findViewById(R.id.bnEdit);
		btnEdit.setOnClickListener(this);

		/*
		 * 关注数
		 */
		rlayAttention = (RelativeLayout) findViewById(R.id.attention);
		rlayAttention.setOnClickListener(this);
		tvAttentionNum = (TextView) findViewById(R.id.num_attention);

		/*
		 * 粉丝数
		 */
		rlayFun = (RelativeLayout) findViewById(R.id.fun);
		rlayFun.setOnClickListener(this);
		tvFunNum = (TextView) findViewById(R.id.num_fun);

		/*
		 * 分享数
		 */
		rlayShare = (RelativeLayout) findViewById(R.id.share);
		rlayShare.setOnClickListener(this);
		tvShareNum = (TextView) findViewById(R.id.num_share);

		/*
		 * 私信数
		 */
		tvTitle.setText(getString(R.string.userinfo_head_title1));
		btnEdit.setText(getString(R.string.userinfo_label_edit));
		rlayMail = (RelativeLayout) findViewById(R.id.mail);
		rlayMail.setVisibility(RelativeLayout.VISIBLE);
		rlayMail.setOnClickListener(this);
		tvMailNum = (TextView) findViewById(R.id.num_mail);

		safe = (RelativeLayout) findViewById(R.id.safe);
		safe.setOnClickListener(this);

		btnOperation.setVisibility(Button.VISIBLE);
		btnOperation.setText(getString(R.string.function_fresh));
		btnOperation.setOnClickListener(this);
	}

	/**
	 * Starts the local load: shows the progress bar, blocks refresh and edit, then starts
	 * refreshSelfThread, whose result ends up in selfProfileMessage.
	 */
	private void refreshSelfProfile() {
		progressBar.setVisibility(ProgressBar.VISIBLE);
		progressBar.setProgress(0);
		refreshBtnCanWork = false;
		btnOperation.setEnabled(false);
		disableUI();

		// Fills the profile from locally stored values rather than the network. The worker loads
		// the head image and hands it over in obj: what 3 means success, what 1 means failure
		// (it threw), and arg1 1 tells the handler this thread sent it.
		refreshSelfThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message retrieveMsg = new Message();
				profile = new Profile();
				profile = SharedPreference.getAllSelfProfile(getApplicationContext());
				
				try {
					retrieveMsg.obj = ImageUtil.getBitmap(profile.getHeadUrl(), ImageUtil.IMG_URL);
					retrieveMsg.what = 3;
					retrieveMsg.arg1 = 1;
					selfProfileMessage.sendMessage(retrieveMsg);
				} catch (Exception e) {
					retrieveMsg.what = 1;
					retrieveMsg.arg1 = 1;
					selfProfileMessage.sendMessage(retrieveMsg);
				}
			}
		});
		refreshSelfThread.start();
	}

	/**
	 * Network version of the load, started by the refresh button or onResume; its messages carry
	 * arg1 2 so the handler interrupts selfProfileThread.
	 */
	private void downSelfProfileThread() {
		progressBar.setVisibility(ProgressBar.VISIBLE);
		progressBar.setProgress(0);
		refreshBtnCanWork = false;
		btnOperation.setEnabled(false);
		disableUI();

		selfProfileThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message retrieveMsg = new Message();
				profile = new Profile();
				profile = WebServiceUtil.getProfile(getApplicationContext(),
						mailId,
						SharedPreference.getUserToken(getApplicationContext()));
				// A null result from the web service is reported with what 1, the same code as an
				// image failure, so the handler only shows the network-error toast and never reads
				// the null profile.
				if (profile == null) {
					retrieveMsg.what = 1;
					retrieveMsg.arg1 = 2;
					selfProfileMessage.sendMessage(retrieveMsg);
				} else {
					try {
						retrieveMsg.obj = ImageUtil.getBitmap(profile.getHeadUrl(), ImageUtil.IMG_URL);
						retrieveMsg.what = 3;
						retrieveMsg.arg1 = 2;
						selfProfileMessage.sendMessage(retrieveMsg);
					} catch (Exception e) {
						retrieveMsg.what = 1;
						retrieveMsg.arg1 = 2;
						selfProfileMessage.sendMessage(retrieveMsg);
					}
				}
			}
		});
		selfProfileThread.start();
	}

	private void disableUI() {
		btnEdit.setClickable(false);
	}

	private void enableUI() {
		btnEdit.setClickable(true);
	}

	/**
	 * Runs on the UI thread for both loaders: what 1 shows an error toast, what 3 fills the page,
	 * and every message re-enables edit and refresh and hides the progress bar.
	 */
	private Handler selfProfileMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIUtil.showToast(IndexProfileActivity.this,
						R.string.service_net_error);
			} else if (msg.what == 3) {
				// Even on success, a user who is no longer marked as logged in is sent to the
				// login screen instead of seeing the data.
				if(!SharedPreference.isHasLogin(getApplicationContext())) {
					finish();
					LoginActivity.show(IndexProfileActivity.this);
				} else {
					String userName = profile.getUserName();
					String gender = profile.getGender();
					String phoneNumber = profile.getPhoneNumber();
					String attention_num = profile.getAttention_num();
					String fun_num = profile.getFun_num();
					String privatemail_num = profile.getPrivatemail_num();
					String share_num = profile.getShared_num();

					tvNickName.setText(userName);
					// Only the string "0" selects the female icon; null or any other value shows
					// the male icon.
					if (gender != null && gender.equals("0"))
						ivGender.setImageResource(R.drawable.icon_female);
					else
						ivGender.setImageResource(R.drawable.icon_male);

					// The bitmap is the one the worker fetched.
					ivPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap(
							(Bitmap) msg.obj,
							10.0f));
					// When there is no phone number, the view's visibility is left as it is.
					if(phoneNumber != null) {
						tvPhoneNumber.setVisibility(TextView.VISIBLE);
						tvPhoneNumber.setText(phoneNumber);
					}
					tvAttentionNum.setText(attention_num);
					tvFunNum.setText(fun_num);
					tvMailNum.setText(privatemail_num);
					tvShareNum.setText(share_num);
				}
			}
			// Done for both success and failure, so a failed load never leaves the page locked.
			enableUI();
			progressBar.setVisibility(ProgressBar.GONE);
			if (msg.arg1 == 2)
				selfProfileThread.interrupt();
			if (msg.arg1 == 1)
				refreshSelfThread.interrupt();
			
			refreshBtnCanWork = true;
			btnOperation.setEnabled(true);
		}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chopstick, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Dispatches the options menu inflated from R.menu.chopstick; ids not listed fall through to
	 * the superclass only.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.main_about:
			aboutMethod();
			break;
		case R.id.main_switchuser:
			switchUserMethod();
			break;
		case R.id.main_feedback:
			feedback();
			break;
		case R.id.main_exit:
			exitMethod();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void aboutMethod() {
		AboutActivity.show(this);
	}

	private void feedback() {
		UMFeedbackService.openUmengFeedbackSDK(this);
	}

	private void exitMethod() {
		finish();
	}

	/**
	 * Opens the login screen and clears the login flags at once. The slower cleanup runs on a
	 * background thread: it saves the latest ebook under the old mail, reports the logout time and
	 * clears the stored mail, token and latest items.
	 */
	private void switchUserMethod() {
		LoginActivity.show(this);
		SharedPreference.setRememberPwd(getApplicationContext(), false);
		SharedPreference.setAutoLogin(getApplicationContext(), false);
		SharedPreference.setHasLogin(getApplicationContext(), false);
		SharedPreference.setUserName(getApplicationContext(), "");
		// Picked up in onResume: when this page is shown again, it closes itself and reopens the
		// tab screen instead of showing the old user's data.
		SharedPreference.canRefreshView = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Uses mailId captured at creation, because the stored mail is cleared a few lines
				// later in this same thread.
				SharedPreference.setUserLastestReadingBook(mailId, SharedPreference.getLastestEbook(getApplicationContext()));
				WebServiceUtil.updateLogoutTime(getApplicationContext(), mailId, SharedPreference
						.getUserToken(getApplicationContext()));
				SharedPreference.setMail(getApplicationContext(), "");
				SharedPreference.setUserToken(getApplicationContext(), CommonUtil.getMD5Str(""));
				SharedPreference.setLastestEbook(getApplicationContext(), "");
				SharedPreference.setLastestMobileNews(getApplicationContext(), "");
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			getSearchMethod();
			break;
		case R.id.ibtnSearch:
			// Ignored while a load is in progress; see refreshBtnCanWork.
			if (refreshBtnCanWork)
				refreshMethod();
			break;
		case R.id.bnEdit:
			editMethod();
			break;
		case R.id.attention:
			attenttionMethod();
			break;
		case R.id.fun:
			funMethod();
			break;
		case R.id.mail:
			mailMethod();
			break;
		case R.id.share:
			shareMethod();
			break;
		case R.id.safe:
			SyncActivity.show(this);
			break;
		}
	}

	private void editMethod() {
		EditProfileActivity.show(this);
	}

	private void getSearchMethod() {
		SearchActivity.show(this, 1);
	}

	private void mainIndex() {
		Uri uri = Uri.parse(getString(R.string.chopstick_bs_index));
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	private void refreshMethod() {
		downSelfProfileThread();
	}

	private void shareMethod() {
		EndorsesActivity.show(this,mailId, mailId, "shareFlag");
	}

	private void funMethod() {
		SimpleProfileActivity.show(this, mailId, mailId, "fan");
	}

	private void attenttionMethod() {
		SimpleProfileActivity.show(this, mailId, mailId, "attention");
	}
	
	private void mailMethod() {
		PrivateMailsActivity.show(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before finish(), so only one reopen of the tab screen (tab 4) happens
		// for each switch-user.
		if(SharedPreference.canRefreshView) {
			SharedPreference.canRefreshView = false;
			finish();
			ChopstickTabActivity.show(this, 4);
		}
		MobclickAgent.onResume(this);
		// A visible progress bar means a load is already running, for example the local one
		// started in onCreate, so a second worker is not started on top of it.
		if(progressBar.getVisibility() != ProgressBar.VISIBLE)
			downSelfProfileThread();
	}
	
	/**
	 * Convenience launcher used by other screens; it starts this activity with a plain explicit
	 * intent.
	 */
	static void show(Context context) {
		Intent portalIntent = new Intent(context, IndexProfileActivity.class);
		context.startActivity(portalIntent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean isKeyDown = false;
	    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) { // 返回键：确认后退出
	        new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.app_name))
	        .setMessage(getString(R.string.alert_dialog_body))
	        .setNegativeButton(getString(R.string.alert_dialog_cancel),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	                    }
	                })
	         .setPositiveButton(getString(R.string.alert_dialog_confirm),
	                 new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog,
	                             int whichButton) {
	                     	// The logout time is reported on its own thread after the activity has
	                     	// been asked to finish, so the dialog callback does not wait on the
	                     	// network call.
	                     	finish();
	                     	new Thread(new Runnable() {
								public void run() {
									WebServiceUtil.updateLogoutTime(getApplicationContext(),
											SharedPreference.getMail(getApplicationContext()), 
											SharedPreference.getUserToken(getApplicationContext()));
								}
							}).start();
	                     	exitMethod();
	                     }
	                 }).show();
	        // Returning true consumes the back key, so the activity only closes if the dialog is
	        // confirmed.
	        isKeyDown = true;
	    } else {
	        isKeyDown = super.onKeyDown(keyCode, event);
	    }
	    return isKeyDown;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open options menu when the page leaves the foreground, and pairs the
		// analytics pause with the onResume call.
		closeOptionsMenu();
		MobclickAgent.onPause(this);
	}
}
