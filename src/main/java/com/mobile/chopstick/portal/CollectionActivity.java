package com.mobile.chopstick.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.MainGridViewAdapter;
import com.mobile.chopstick.portal.adapter.MainGridViewItem;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.ebook.EBookActivity;
import com.mobile.chopstick.reading.mobilenews.MobileNewsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 展示(可滚动的gridview) 主页面
 * 
 */
public class CollectionActivity extends Activity implements View.OnClickListener {
	private Button btnSearch;
	private ImageButton ibtnPortrait;
	private TextView tvTitle;
	private GridView mainGridView;
	private List<MainGridViewItem> gridViewList;
	private MainGridViewAdapter gridViewAdapter;

	private Thread lastestInfoThread;

	private String mailId;
	private String userName;
	private boolean hasLogin = false;

	private int ebook_news_num;
	private int mobilenews_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(getClass().getName() + "的SharePreference.isHasLogin = "
				+ SharedPreference.isHasLogin(this));
		mailId = SharedPreference.getMail(getApplicationContext());
		// Read before setupView and initData, both of which branch on hasLogin.
		this.hasLogin = SharedPreference.isHasLogin(getApplicationContext());
		userName = SharedPreference.getUserName(getApplicationContext());

		setupView();
		initData();
	}

	private void setupView() {
		setContentView(R.layout.chopstick);
		// The layout's back-button slot is reused here as the search button; onClick routes
		// ibtnBack to search for this reason.
		btnSearch = (Button) findViewById(R.id.ibtnBack);
		ibtnPortrait = (ImageButton) findViewById(R.id.ibtnPortrait);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (hasLogin) {
			btnSearch.setText(getString(R.string.head_search));
			btnSearch.setVisibility(Button.VISIBLE);
			btnSearch.setOnClickListener(this);
			tvTitle.setText(userName);
			tvTitle.setVisibility(TextView.VISIBLE);
		} else {
			ibtnPortrait.setBackgroundResource(R.drawable.login_portrait);
			ibtnPortrait.setVisibility(ImageButton.VISIBLE);
			ibtnPortrait.setOnClickListener(this);
			tvTitle.setText(R.string.head_username);
			tvTitle.setVisibility(TextView.VISIBLE);
		}
		mainGridView = (GridView) findViewById(R.id.gallery);
	}

	private void initData() {
		// create the grid item mapping
		String[] itemName = new String[] { getString(R.string.function_ebook),
				getString(R.string.function_mobilenews), };

		int[] function = new int[] { R.drawable.ebook, R.drawable.mobile_news };
		// Badge counts start at 0 and are filled in only after the background query succeeds.
		int[] functionNews = new int[] { 0, 0 };

		gridViewList = new ArrayList<MainGridViewItem>();
		// Grid positions follow this array order: 0 is ebook and 1 is mobile news.
		// ItemClickListener and the handler index items by these same positions.
		for (int i = 0; i < itemName.length; ++i) {
			MainGridViewItem gridViewItem = new MainGridViewItem(functionNews[i], function[i], itemName[i]);
			gridViewList.add(gridViewItem);
		}

		gridViewAdapter = new MainGridViewAdapter(this, gridViewList);
		// 设置Adapter
		mainGridView.setAdapter(gridViewAdapter);
		// 设置监听器
		mainGridView.setOnItemClickListener(new ItemClickListener());

		// The query needs a stored mail and token, so it runs only for a remembered login.
		if (hasLogin) // 如果还记得用户登陆的，那么去后台获取用户的最近信息情况
		{
			lastestInfoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message lastestMsg = new Message();
					String lastestInfo = WebServiceUtil.getCollectionLastestNumber(getApplicationContext(), mailId,
							SharedPreference.getUserToken(getApplicationContext()));
					// The service signals errors with plain strings. "8" goes to the network-error
					// toast, and "9" clears the login flag before posting the same what=3 as
					// success, so the handler can tell them apart only by rereading that flag.
					if (lastestInfo.equals("8")) // 执行查询的时候有异常
					{
						lastestMsg.what = 1;
						lastestInfoMessage.sendMessage(lastestMsg);
					} else if (lastestInfo.equals("9")) {
						SharedPreference.setHasLogin(getApplicationContext(), false);
						lastestMsg.what = 3;
						lastestInfoMessage.sendMessage(lastestMsg);
					} else {
						// A good reply is two integers split by a pipe, e.g. "3|5" gives ebook 3
						// and mobile news 5. Any other field count is treated as a bad server
						// reply. A non-numeric field makes Integer.valueOf throw on this worker
						// thread.
						String[] infoStrings = lastestInfo.split("\\|");
						if (infoStrings.length == 2) {
							// These fields are written off the UI thread and read in handleMessage
							// after sendMessage.
							ebook_news_num = Integer.valueOf(infoStrings[0]);
							mobilenews_num = Integer.valueOf(infoStrings[1]);
							lastestMsg.what = 3;
							lastestInfoMessage.sendMessage(lastestMsg);
						} else // 服务器传来的数据有问题
						{
							lastestMsg.what = 1;
							lastestInfoMessage.sendMessage(lastestMsg);
						}
					}
				}
			});
			lastestInfoThread.start();
		}
	}

	/* 多选控件的监听类 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (position == 0) {
				EBookActivity.show(CollectionActivity.this);
			} else if (position == 1) {
				MobileNewsActivity.show(CollectionActivity.this);
				System.out.println("点了以后" + SharedPreference.isHasLogin(getApplicationContext()));
			}
		}
	}

	/* UI上的按钮事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnPortrait:
			loginMethod();
			break;
		case R.id.ibtnBack:
			getSearchMethod();
			break;
		case R.id.ibtnSearch:
			getSearchMethod();
			break;
		default:
			break;
		}
	}

	/**
	 * 浏览器打开主页
	 */
	private void mainIndex() {
		Uri uri = Uri.parse(getString(R.string.chopstick_bs_index));
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * 登录
	 */
	private void loginMethod() {
		LoginActivity.show(this);
	}

	/**
	 * 搜索
	 */
	private void getSearchMethod() {
		if (hasLogin) {
			SearchActivity.show(this, 0);
		} else {
			LoginActivity.show(this);
			UIUtil.showToast(this, R.string.summary_search, false);
		}
	}

	/* 菜单的动作代码 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (hasLogin)// 如果登陆了
			getMenuInflater().inflate(R.menu.chopstick, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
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

	/**
	 * 关于
	 */
	private void aboutMethod() {
		AboutActivity.show(this);
	}

	/**
	 * 退出
	 */
	private void exitMethod() {
		finish();
	}

	/**
	 * 切换用户
	 */
	private void switchUserMethod() {
		// 取消所有的记住密码、自动登陆、登陆状态
		SharedPreference.setHasLogin(getApplicationContext(), false);
		SharedPreference.setRememberPwd(getApplicationContext(), false);
		SharedPreference.setAutoLogin(getApplicationContext(), false);
		SharedPreference.setUserName(getApplicationContext(), "");
		// 跳转到登陆界面
		LoginActivity.show(this);
		// This flag makes onResume of a waiting CollectionActivity finish itself and reopen the
		// tab host, so the page is rebuilt for the new user.
		SharedPreference.canRefreshView = true;
		// The logout call goes to the network, so it runs off the UI thread. The mail and token
		// are cleared only after it, because it still needs them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.updateLogoutTime(getApplicationContext(), mailId,
						SharedPreference.getUserToken(getApplicationContext()));
				SharedPreference.setMail(getApplicationContext(), "");
				SharedPreference.setUserToken(getApplicationContext(), CommonUtil.getMD5Str(""));
				SharedPreference.setLastestEbook(getApplicationContext(), "");
				SharedPreference.setLastestMobileNews(getApplicationContext(), "");
			}
		}).start();
	}

	/**
	 * 反馈
	 */
	private void feedback() {
		UMFeedbackService.openUmengFeedbackSDK(this);
	}

	/**
	 * 返回该页面时，再次进入
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before finishing so that only one resumed instance acts on it.
		if (SharedPreference.canRefreshView) {
			SharedPreference.canRefreshView = false;
			finish();
			// Tab index 2 is passed to the tab host when this page is rebuilt.
			ChopstickTabActivity.show(this, 2);
		}
		MobclickAgent.onResume(this);
	}

	static void show(Context context) {
		Intent chopstickIntent = new Intent(context, CollectionActivity.class);
		context.startActivity(chopstickIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 捕获返回事件，按下的如果是BACK，弹出退出确认框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for BACK stops the default finish, so the activity closes only through
		// the dialog's confirm button.
		boolean isEventRecovered = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.alert_dialog_body))
					.setNegativeButton(getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setPositiveButton(getString(R.string.alert_dialog_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
							// The logout time is reported off the UI thread and only for a
							// remembered login, since it needs the stored mail and token.
							if (hasLogin) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										WebServiceUtil.updateLogoutTime(getApplicationContext(), mailId,
												SharedPreference.getUserToken(getApplicationContext()));
									}
								}).start();
							}
							exitMethod();
						}
					}).show();
			isEventRecovered = true;
		} else {
			isEventRecovered = super.onKeyDown(keyCode, event);
		}
		return isEventRecovered;
	}

	private Handler lastestInfoMessage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				UIUtil.showToast(CollectionActivity.this, R.string.service_net_error);
				break;
			case 3:
				// what=3 covers both success and the "9" reply. The stored flag, cleared by the
				// worker for "9", decides between sending the user to login and updating the
				// badges.
				if (!SharedPreference.isHasLogin(getApplicationContext())) // 登录状态已失效
				{
					finish();
					LoginActivity.show(CollectionActivity.this);
					UIUtil.showToast(CollectionActivity.this, R.string.name_pwd_wrong_login);
				} else {
					gridViewList.get(0).setFunctionNews(ebook_news_num);
					gridViewList.get(1).setFunctionNews(mobilenews_num);
					gridViewAdapter.notifyDataSetChanged();
				}
				// Message 1 does not reach this interrupt, so the thread is interrupted only on
				// what=3.
				lastestInfoThread.interrupt();
				break;
			default:
				break;
			}
		};
	};
}
