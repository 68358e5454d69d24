/*
 * Shows one user's profile in one of two modes, chosen in onCreate: your own profile when my_mail
 * equals friend_mail, otherwise someone else's. setupView binds the views and adjusts them to the
 * mode, then a loader starts a worker thread that fills the shared profile field and downloads the
 * portrait. The worker posts a Message to a Handler on the main thread, which fills the views,
 * unlocks the edit button and hides the progress bar. The progress bar's visibility also serves as
 * a busy flag that onResume checks before it starts another load, and follow toggles go through
 * their own worker and Handler.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.data.Profile;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

/**
 * Handles its own clicks; onClick tells the views apart by id.
 */
public class ProfileActivity extends Activity implements View.OnClickListener {
	
	private Button btnBack, btnOperation, btnEdit;
	private TextView tvTitle, tvNickName, tvPhoneNumber, tvAttentionNum, tvFunNum, 
				tvMailNum, tvShareNum, tvAttentionTxt, tvFunTxt, tvSafeTxt;
	private ImageView ivPortrait, ivGender;	
	private RelativeLayout rlayAttention, rlayFun, rlayMail, rlayShare, safeLayout;
	private ProgressBar progressBar;
	
	/**
	 * my_mail and friend_mail come from the intent extras set by show. isAttention is "1" when
	 * following and "0" when not, and stays null until someone else's profile has loaded.
	 */
	private String my_mail, friend_mail, isAttention;
	/**
	 * Must be set before setupView runs, because setupView branches on it.
	 */
	private boolean isSelf = true;
	
	/**
	 * Kept in fields so the Handlers can interrupt the thread that sent them their message.
	 */
	private Thread profileThread, refreshSelfThread, selfProfileThread;
	/**
	 * Assigned on a worker thread and read by the Handlers once its message arrives; refreshMethod
	 * also checks it for null.
	 */
	private Profile profile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		my_mail = bundle.getString("my_mail");
		friend_mail = bundle.getString("friend_mail");
		// my_mail must be present in the extras, or this call throws.
		if (!my_mail.equals(friend_mail)) {
			isSelf = false;
			setupView();
			refreshOtherProfile();
		} else {
			isSelf = true;
			setupView();
			refreshSelfProfile();
		}
	}
	
	/*setup view*/
	private void setupView() {
		setContentView(R.layout.user_info);
		/*title part*/
		btnBack = (Button)findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		
		// The title bar's search button is reused: "refresh" for your own profile, "send mail" for
		// others; refreshMethod picks the action from isSelf.
		btnOperation = (Button)findViewById(R.id.ibtnSearch);		
		progressBar = (ProgressBar)findViewById(R.id.refresh_progressBar);
		/*content part*/
		ivPortrait = (ImageView)findViewById(R.id.ivPortrait);  // imageView, portrait

		tvNickName = (TextView)findViewById(R.id.tvNick);		// textView, name
		ivGender = (ImageView)findViewById(R.id.ivGental);		// imageView, gender
		
		tvPhoneNumber = (TextView)findViewById(R.id.tvPhoneNumber);  // textView, phone number
		btnEdit = (Button)findViewById(R.id.bnEdit); 			// satus_button -> if isSelf -> 修改资料 else  ±加关注
		btnEdit.setOnClickListener(this);
		
		rlayAttention = (RelativeLayout)findViewById(R.id.attention);
		rlayAttention.setOnClickListener(this);
		tvAttentionTxt = (TextView)findViewById(R.id.txt_attention);
		tvAttentionNum = (TextView)findViewById(R.id.num_attention);
		
		rlayFun = (RelativeLayout)findViewById(R.id.fun);
		rlayFun.setOnClickListener(this);
		tvFunTxt = (TextView)findViewById(R.id.txt_fun);
		tvFunNum = (TextView)findViewById(R.id.num_fun);
		
		rlayShare = (RelativeLayout)findViewById(R.id.share);
		rlayShare.setOnClickListener(this);
		tvShareNum = (TextView)findViewById(R.id.num_share);
		
		safeLayout = (RelativeLayout)findViewById(R.id.safe);
		tvSafeTxt = (TextView)findViewById(R.id.tv_safe);
		
		// The mail row is shown and tvMailNum is bound only in own mode, so only
		// selfProfileMessage writes the mail count.
		if (isSelf) {
			tvTitle.setText(getString(R.string.userinfo_head_title1));
			btnEdit.setText(getString(R.string.userinfo_label_edit));		
			rlayMail = (RelativeLayout)findViewById(R.id.mail);
			rlayMail.setVisibility(View.VISIBLE);
			rlayMail.setOnClickListener(this);
			tvMailNum = (TextView)findViewById(R.id.num_mail);	
			
			btnOperation.setVisibility(View.VISIBLE);
			btnOperation.setText(getString(R.string.function_fresh));
			btnOperation.setOnClickListener(this);

		} else {
			tvTitle.setText(getString(R.string.userinfo_head_title2));
			// setClickable(false) has to come after setOnClickListener above, because setting a
			// listener makes the view clickable again.
			rlayAttention.setClickable(false);
			tvAttentionTxt.setTextColor(Color.LTGRAY);
			tvAttentionNum.setTextColor(Color.LTGRAY);
			rlayFun.setClickable(false);
			tvFunTxt.setTextColor(Color.LTGRAY);
			tvFunNum.setTextColor(Color.LTGRAY);

			safeLayout.setClickable(false);
			tvSafeTxt.setTextColor(Color.LTGRAY);	
			btnOperation.setVisibility(View.VISIBLE);
			btnOperation.setText(getString(R.string.userinfo_label_sendmail));
			btnOperation.setOnClickListener(this);
		}
	}	
	
	/**
	 * Loads the profile cached in SharedPreference rather than calling the server; arg1 = 1 tags
	 * its messages so the Handler interrupts refreshSelfThread.
	 */
	private void refreshSelfProfile() {
		// A visible bar tells onResume that a load is already running.
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		disableUI();
		
		refreshSelfThread = new Thread(new Runnable() {
		@Override
			public void run() {
				Message retrieveMsg = new Message();
				profile = new Profile();
				// The empty Profile from the line above is replaced at once by the stored one.
				profile = SharedPreference.getAllSelfProfile(getApplicationContext());
				String headUrl = null;
				try {
					// Fetches the portrait on the worker thread and hands it over in obj. Any
					// exception here is reported as what = 1 (network error) instead of the success
					// message.
					headUrl = profile.getHeadUrl(); 
					retrieveMsg.obj = ImageUtil.getBitmap(headUrl, ImageUtil.IMG_URL);
					retrieveMsg.what = 3;
					retrieveMsg.arg1 = 1;
					selfProfileMessage.sendMessage(retrieveMsg);
				} catch (Exception e1) { // 头像下载错误处理
					retrieveMsg.what = 1;
					retrieveMsg.arg1 = 1;
					selfProfileMessage.sendMessage(retrieveMsg);
				}
			}
		});
		refreshSelfThread.start();
	}
	
	/*down self profile thread*/
	private void downSelfProfileThread() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		disableUI();

		selfProfileThread = new Thread(new Runnable() {
		@Override
			public void run() {
				Message retrieveMsg = new Message();
				profile = new Profile();
				profile = WebServiceUtil.getProfile(getApplicationContext(), my_mail, SharedPreference
						.getUserToken(getApplicationContext()));
				if (profile == null) {
					retrieveMsg.what = 1;
					retrieveMsg.arg1 = 2;
					selfProfileMessage.sendMessage(retrieveMsg);
				} else {
					String headUrl = null;
					try {
						headUrl = profile.getHeadUrl(); 
						retrieveMsg.obj = ImageUtil.getBitmap(headUrl, ImageUtil.IMG_URL);
						retrieveMsg.what = 3;
						retrieveMsg.arg1 = 2;
						selfProfileMessage.sendMessage(retrieveMsg);
					} catch (Exception e1) { // 头像下载错误处理
						retrieveMsg.what = 1;
						retrieveMsg.arg1 = 2;
						selfProfileMessage.sendMessage(retrieveMsg);
					}
				}
			}
		});
		selfProfileThread.start();
	}
	
	/*refresh profile --> thread control*/
	private void refreshOtherProfile() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		disableUI();

		profileThread = new Thread(new Runnable() {
		@Override
			public void run() {
				Message retrieveMsg = new Message();
				profile = new Profile();
				profile = WebServiceUtil.getOthersProfile(getApplicationContext(), my_mail, SharedPreference
						.getUserToken(getApplicationContext()),friend_mail);
				if (profile == null) {
					retrieveMsg.what = 1;
					profileMessage.sendMessage(retrieveMsg);
				} else {
					// The portrait is fetched only for a non-empty URL and handed over in obj.
					// Unlike the self loaders, no exception is caught here.
					if (profile.getHeadUrl() != null && !profile.getHeadUrl().equals("")) {
						retrieveMsg.obj = ImageUtil.getBitmap(profile.getHeadUrl(), ImageUtil.IMG_URL);
					}
					// When the head URL is null or empty, obj stays null and the Handler passes
					// null to getRoundedCornerBitmap.
					retrieveMsg.what = 3;
					profileMessage.sendMessage(retrieveMsg);
				}
			}
		});
		profileThread.start();
	}
	
	/**
	 * Only btnEdit is locked; the other rows stay clickable during a load.
	 */
	private void disableUI() {
		btnEdit.setClickable(false);
	}
	
	private void enableUI() {
		btnEdit.setClickable(true);
	}
	
	/**
	 * what = 1 shows a network-error toast and what = 3 fills the views. If the login flag has
	 * been cleared meanwhile, the screen closes and the login screen opens instead.
	 */
	private Handler selfProfileMessage=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 1)
				UIUtil.showToast(ProfileActivity.this, R.string.service_net_error);
			
			else if(msg.what==3) {
				if (!SharedPreference.isHasLogin(getApplicationContext())) {
					finish();
					LoginActivity.show(ProfileActivity.this);
					UIUtil.showToast(ProfileActivity.this, R.string.name_pwd_wrong_login);
				} else {
					String name = profile.getUserName();
					String gender = profile.getGender();		
					String phoneNumber = profile.getPhoneNumber();
					String attentionNumStr = profile.getAttention_num();
					String funNumStr = profile.getFun_num();
					String mail_num = profile.getPrivatemail_num();
					String share_num = profile.getShared_num();				
					tvNickName.setText(name);
					// Only "0" changes the icon; any other value keeps the one the layout sets.
					if (gender.equals("0"))
						ivGender.setImageResource(R.drawable.icon_female);
					// The portrait the worker fetched is drawn with a corner radius of 10.
					ivPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap((Bitmap) msg.obj, 10));
					// The phone row is shown only for a non-empty number and is never hidden again
					// on a later refresh.
					if (!phoneNumber.equals("")) {
						tvPhoneNumber.setVisibility(View.VISIBLE);
						tvPhoneNumber.setText(phoneNumber);
					}				
					tvAttentionNum.setText(attentionNumStr);
					tvFunNum.setText(funNumStr);
					tvMailNum.setText(mail_num);
					tvShareNum.setText(share_num);					
				}
			}
			// Runs after both error and success, so a failed load still unlocks the button and
			// clears the busy flag.
			enableUI();
			progressBar.setVisibility(View.GONE);
			// arg1 2 comes from downSelfProfileThread and 1 from refreshSelfProfile.
			if (msg.arg1 == 2)
				selfProfileThread.interrupt();
			if (msg.arg1 == 1)
				refreshSelfThread.interrupt();
		}
	};
	
	/**
	 * Works like selfProfileMessage, but also reads the follow state and sets the button from it.
	 */
	private Handler profileMessage=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 1)
				UIUtil.showToast(ProfileActivity.this, R.string.service_net_error);
			
			else if(msg.what==3) {
				if (!SharedPreference.isHasLogin(getApplicationContext())) {
					finish();
					LoginActivity.show(ProfileActivity.this);
					UIUtil.showToast(ProfileActivity.this, R.string.name_pwd_wrong_login);
				} else {
					String name = profile.getUserName();
					String gender = profile.getGender();		
					String attentionNumStr = profile.getAttention_num();
					String funNumStr = profile.getFun_num();
					String share_num = profile.getShared_num();
					// Storing this lets editMethod act; until now taps on the button do nothing.
					isAttention = profile.getIsAttention();
					tvNickName.setText(name);
					if (gender.equals("0"))
						ivGender.setImageResource(R.drawable.icon_female);
					ivPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap((Bitmap) msg.obj, 10));
					tvAttentionNum.setText(attentionNumStr);
					tvFunNum.setText(funNumStr);
					tvShareNum.setText(share_num);
					/*set attention button state*/
					if (isAttention.equals("1")) {
						btnEdit.setText(getString(R.string.userinfo_label_cancel_attention));
						btnEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_cancel_attention));
					}
					else if (isAttention.equals("0")) {
						btnEdit.setText(getString(R.string.userinfo_label_add_attention));
						btnEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention));
					}
				}
			}
			enableUI();
			progressBar.setVisibility(View.GONE);
			profileThread.interrupt();
		}
	};

	/**
	 * Only views given this listener in setupView reach here; the mail row is registered only in
	 * own mode.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack :
			this.finish();
			break;
		case R.id.ibtnSearch :
			refreshMethod();
			 break;
		case R.id.bnEdit:   	 
			editMethod();  // edit 
			break;
		case R.id.attention:
			attenttionMethod(); // 关注者
			break;
		case R.id.fun:
			funMethod(); // 粉丝
			break;
		case R.id.mail:
			mailMethod(); // 悄悄话邮件
			break;
		case R.id.share:
			shareMethod(); // 背书
			break;
		default:
			break;
		}
	}
	
	/*edit  - add attention*/
	private void editMethod() {
		// The same button edits your own profile or toggles following someone else. Until
		// someone else's profile has loaded, isAttention is unknown and the tap does nothing.
		if (isSelf) 
			EditProfileActivity.show(this);		
		else if ("1".equals(isAttention) || "0".equals(isAttention)) {
			// The call runs off the main thread with the button locked; attentionMessage flips
			// the button text and isAttention only when the server reports success.
			disableUI();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message attentionMsg = new Message();
					if (isAttention.equals("1"))
						attentionMsg.obj = WebServiceUtil.deleAttention(getApplicationContext(), my_mail, SharedPreference
								.getUserToken(getApplicationContext()),friend_mail);
					else
						attentionMsg.obj = WebServiceUtil.addAttention(getApplicationContext(), my_mail, SharedPreference
								.getUserToken(getApplicationContext()),friend_mail);
					attentionMessage.sendMessage(attentionMsg);
				}
			}).start();
		}
	}

	/** obj is the server's reply to a follow or unfollow: "0" is success. */
	private Handler attentionMessage = new Handler() {
		// Example: with isAttention "1" and a reply of "0", the button turns to "add attention"
		// and isAttention becomes "0". Any other reply keeps the old state and shows the
		// network-error toast.
		public void handleMessage(Message msg) {
			if (!"0".equals(msg.obj))
				UIUtil.showToast(ProfileActivity.this, R.string.service_net_error);
			else if (isAttention.equals("1")) {
				btnEdit.setText(getString(R.string.userinfo_label_add_attention));
				btnEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention));
				isAttention = "0";
			}
			else if (isAttention.equals("0")) {
				btnEdit.setText(getString(R.string.userinfo_label_cancel_attention));
				btnEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_cancel_attention));
				isAttention = "1";
			}
			enableUI();
		}
	};
	
	/*refresh method*/
	private void refreshMethod() {
		// With no profile loaded yet for another user, the tap does nothing.
		if (isSelf) {
			downSelfProfileThread();
		} else if (profile != null) {
			// The mail screen opens only once a profile is there, as it shows its user name.
			WriteInfoActivity.show(this, friend_mail, profile.getUserName(), "writeMail");
		}
	}
	
	/*share method*/
	private void shareMethod() {
		// Passes both addresses, so the next screen shows endorsements for the profile being
		// viewed.
		EndorsesActivity.show(this, my_mail, friend_mail, "shareFlag");
	}
	
	/*fun method*/
	private void funMethod() {
		// The same screen as attenttionMethod; the last argument selects the fan list.
		SimpleProfileActivity.show(this, my_mail, friend_mail, "fan");
	}
	
	/*attention method*/
	private void attenttionMethod() {
		SimpleProfileActivity.show(this, my_mail, friend_mail, "attention");
	}
	
	/*private mail method*/
	private void mailMethod() {
		// Reached only in own mode, the only mode that registers the mail row.
		PrivateMailsActivity.show(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads each time the screen returns unless a load is running. On first launch onCreate
		// has just made the bar visible, so nothing starts twice; coming back from
		// EditProfileActivity, the bar is gone and your profile is fetched from the server again.
		if (isSelf && progressBar.getVisibility() != View.VISIBLE) {
			downSelfProfileThread();
		} else if (!isSelf && progressBar.getVisibility() != View.VISIBLE) {
			refreshOtherProfile();
		}
	}
	
	/**
	 * Passing the same address twice opens your own profile in edit mode.
	 */
	static void show(Context context, String myMail, String friendMail) {
		Intent portalIntent = new Intent(context, ProfileActivity.class);
		portalIntent.putExtra("my_mail", myMail);
		portalIntent.putExtra("friend_mail", friendMail);
		context.startActivity(portalIntent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the MobclickAgent.onResume call so the analytics session covers only the
		// time the screen is shown.
		MobclickAgent.onPause(this);
	}
}
