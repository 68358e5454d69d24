/*
 * Hosts four tab activities (home, e-book, mobile news, profile), switched by a bottom RadioGroup
 * with slide animations. onCreate reads a 1-based default tab from the intent and builds the tabs
 * in initData, choosing the profile tab's activity by login state. It then loads the animations
 * and selects the default tab. Checking a radio button fires the group listener, which switches
 * tabs by tag. Tab positions come from the order of TAB_ARRAY, which must match the order the tabs
 * are added.
 */
package com.mobile.chopstick.portal;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.reading.ebook.EBookActivity;
import com.mobile.chopstick.reading.mobilenews.MobileNewsActivity;

/**
 * 主体标签包含几个导读 导读： 浏览你可能感兴趣的话题！
 * 
 * 目前整个主体采用标签样式, 同时可以根据增加标签更接近手机应用风格UI改变
 */
public class ChopstickTabActivity extends TabActivity {
	private TabHost tabHost;
	private int maxTabIndex = 0;
	private RadioGroup group;

	public static final String TAB_HOME = "tabHome";
	public static final String TAB_EBOOK = "tabEbook";
	public static final String TAB_MOBILE_NEWS = "tabMob";
	public static final String TAB_PROFILE = "tabPro";

	/**
	 * Array position equals tab index: setTabByTagWithAnimation passes a tag's position here
	 * straight to setCurrentTab.
	 */
	public static final String[] TAB_ARRAY = { TAB_HOME, TAB_EBOOK,
			TAB_MOBILE_NEWS, TAB_PROFILE };

	private RadioButton rdHome, rdEbook, rdMobileNews, rdPro;

	public static int difference_tab = 0;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	/**
	 * defTab is 1-based (1 home … 4 profile). CLEAR_TOP reuses an existing instance in the task,
	 * dropping activities above it.
	 */
	public static void show(Context context, int defTab) {
		Intent myChopstickIntent = new Intent(context, ChopstickTabActivity.class);
		myChopstickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myChopstickIntent.putExtra("DefTab", defTab);
		context.startActivity(myChopstickIntent);
	}

	/** 
	 * 设置默认标签页，供其他地方跳转是用的
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		// A missing key falls back to 1, the home tab.
		int defTab = this.getIntent().getExtras().getInt("DefTab", 1);
		maxTabIndex = TAB_ARRAY.length;
		MobclickAgent.update(this);
		// 开启云端回复功能
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		group = (RadioGroup) this.findViewById(R.id.main_radio);
		tabHost = getTabHost();// 全局指定TabHost组件对象
		// Needs group and tabHost assigned first, because it adds the tabs and attaches the
		// listener to group.
		initData();// 初始化TabHost下面的RadioGroup内容

		// 单击或者滑动Tab之后，各个Tab的切换动画
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.activity_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.activity_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.activity_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.activity_right_out);

		// 默认Tab
		switch (defTab) {
		case 1:
			setTabByTagWithAnimation(TAB_HOME);
			rdHome.setChecked(true);
			rdEbook.setChecked(false);
			rdMobileNews.setChecked(false);
			rdPro.setChecked(false);
			break;
		case 2:
			setTabByTagWithAnimation(TAB_EBOOK);
			rdHome.setChecked(false);
			rdEbook.setChecked(true);
			rdMobileNews.setChecked(false);
			rdPro.setChecked(false);
			break;
		case 3:
			setTabByTagWithAnimation(TAB_MOBILE_NEWS);
			rdHome.setChecked(false);
			rdEbook.setChecked(false);
			rdMobileNews.setChecked(true);
			rdPro.setChecked(false);
			break;
		case 4:
			setTabByTagWithAnimation(TAB_PROFILE);
			rdHome.setChecked(false);
			rdEbook.setChecked(false);
			rdMobileNews.setChecked(false);
			rdPro.setChecked(true);
			break;
		default:
			setTabByTagWithAnimation(TAB_HOME);
			rdHome.setChecked(true);
			rdEbook.setChecked(false);
			rdMobileNews.setChecked(false);
			rdPro.setChecked(false);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume for session tracking.
		MobclickAgent.onPause(this);
	}

	private void initData() {
		rdHome = (RadioButton) findViewById(R.id.radio_button0);
		rdEbook = (RadioButton) findViewById(R.id.radio_button1);
		rdMobileNews = (RadioButton) findViewById(R.id.radio_button2);
		rdPro = (RadioButton) findViewById(R.id.radio_button3);

		// Read once per creation, so a later login or logout changes the profile tab only after
		// the activity is recreated.
		boolean isLogin = SharedPreference.isHasLogin(getApplicationContext());
		if (isLogin) {
			tabHost.addTab(tabHost.newTabSpec(TAB_HOME)
					.setIndicator(TAB_HOME)
					.setContent(
							new Intent(this, ChopstickIndexActivity.class)));
			tabHost.addTab(tabHost.newTabSpec(TAB_EBOOK)
					.setIndicator(TAB_EBOOK)
					.setContent(
							new Intent(this, EBookActivity.class)));
			tabHost.addTab(tabHost.newTabSpec(TAB_MOBILE_NEWS)
					.setIndicator(TAB_MOBILE_NEWS)
					.setContent(
							new Intent(this, MobileNewsActivity.class)));
			// The logged-in profile tab opens IndexProfileActivity; the other branch opens
			// IndexLoginActivity at the same index. The first three tabs are identical in both
			// branches.
			tabHost.addTab(tabHost.newTabSpec(TAB_PROFILE)
					.setIndicator(TAB_PROFILE)
					.setContent(
							new Intent(this, IndexProfileActivity.class)));
		} else {
			tabHost.addTab(tabHost.newTabSpec(TAB_HOME)
					.setIndicator(TAB_HOME)
					.setContent(
							new Intent(this, ChopstickIndexActivity.class)));
			tabHost.addTab(tabHost.newTabSpec(TAB_EBOOK)
					.setIndicator(TAB_EBOOK)
					.setContent(
							new Intent(this, EBookActivity.class)));
			tabHost.addTab(tabHost.newTabSpec(TAB_MOBILE_NEWS)
					.setIndicator(TAB_MOBILE_NEWS)
					.setContent(
							new Intent(this, MobileNewsActivity.class)));
			tabHost.addTab(tabHost.newTabSpec(TAB_PROFILE)
					.setIndicator(TAB_PROFILE)
					.setContent(
							new Intent(this, IndexLoginActivity.class)));
		}
		// Turns a radio id into a tab tag. Any other id is ignored.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button0:
					setTabByTagWithAnimation(TAB_HOME);
					break;
				case R.id.radio_button1:
					setTabByTagWithAnimation(TAB_EBOOK);
					break;
				case R.id.radio_button2:
					setTabByTagWithAnimation(TAB_MOBILE_NEWS);
					break;
				case R.id.radio_button3:
					setTabByTagWithAnimation(TAB_PROFILE);
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * 按标签序号设置选中的单选按钮
	 * 
	 * @param tag
	 *            : tab的index是在增加tab标签中的顺序决定的
	 */
	public void changeTabSelctedByTag(int tag) {
		// tag here is the 0-based tab index, unlike the 1-based DefTab. Only the radio buttons are
		// changed, but the group listener then performs the actual tab switch.
		switch (tag) {
		case 0:
			rdHome.setChecked(true);
			rdEbook.setChecked(false);
			rdMobileNews.setChecked(false);
			rdPro.setChecked(false);
			break;
		case 1:
			rdHome.setChecked(false);
			rdEbook.setChecked(true);
			rdMobileNews.setChecked(false);
			rdPro.setChecked(false);
			break;
		case 2:
			rdHome.setChecked(false);
			rdEbook.setChecked(false);
			rdMobileNews.setChecked(true);
			rdPro.setChecked(false);
			break;
		case 3:
			rdHome.setChecked(false);
			rdEbook.setChecked(false);
			rdMobileNews.setChecked(false);
			rdPro.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * View Index
	 * 0--->Home
	 * 1--->Ebook
	 * 2--->MobileNews
	 * 3--->Profile
	 */
	int currentView = 0;
	View.OnTouchListener gestureListener;
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * 跳转tab的方法附带动画
	 * 
	 * @param index
	 *            : tab的index是在增加tab标签中的顺序决定的
	 */
	public void setTabWithAnimation(int index) {
		// Captured before switching, so the direction compares the old tab with the target.
		int currentTabIndex = tabHost.getCurrentTab();

		if (null != tabHost.getCurrentView()) {
			// The ends wrap around. With four tabs, going from 3 to 0 counts as moving forward
			// (left slides), and from 0 to 3 as moving back (right slides).
			if (currentTabIndex == TAB_ARRAY.length - 1 && index == 0) {
				tabHost.getCurrentView().startAnimation(slideLeftOut);
			} else if (currentTabIndex == 0
					&& index == TAB_ARRAY.length - 1) {
				tabHost.getCurrentView().startAnimation(slideRightOut);
			} else if (index > currentTabIndex) {
				tabHost.getCurrentView().startAnimation(slideLeftOut);
			} else if (index < currentTabIndex) {
				tabHost.getCurrentView().startAnimation(slideRightOut);
			}
		}

		// After this call getCurrentView returns the new tab's view, so the in-animations below
		// apply to it. When index equals the current tab, no branch matches and nothing animates.
		tabHost.setCurrentTab(index);

		if (currentTabIndex == TAB_ARRAY.length - 1 && index == 0) {
			tabHost.getCurrentView().startAnimation(slideLeftIn);
		} else if (currentTabIndex == 0
				&& index == TAB_ARRAY.length - 1) {
			tabHost.getCurrentView().startAnimation(slideRightIn);
		} else if (index > currentTabIndex) {
			tabHost.getCurrentView().startAnimation(slideLeftIn);
		} else if (index < currentTabIndex) {
			tabHost.getCurrentView().startAnimation(slideRightIn);
		}
	}
	
	public void setTabByTagWithAnimation(String tag) {
		int index = 0;
		// An unknown tag matches nothing and leaves index 0, the home tab.
		for (int i = 0; i < TAB_ARRAY.length; i++) {
			if (tag.equals(TAB_ARRAY[i])) {
				index = i;
			}
		}
		// From here on, the direction logic is the same as setTabWithAnimation's.
		int currentTabIndex = tabHost.getCurrentTab();

		if (null != tabHost.getCurrentView()) {
			if (currentTabIndex == TAB_ARRAY.length - 1 && index == 0) {
				tabHost.getCurrentView().startAnimation(slideLeftOut);
			} else if (currentTabIndex == 0
					&& index == TAB_ARRAY.length - 1) {
				tabHost.getCurrentView().startAnimation(slideRightOut);
			} else if (index > currentTabIndex) {
				tabHost.getCurrentView().startAnimation(slideLeftOut);
			} else if (index < currentTabIndex) {
				tabHost.getCurrentView().startAnimation(slideRightOut);
			}
		}

		tabHost.setCurrentTab(index);

		if (currentTabIndex == TAB_ARRAY.length - 1 && index == 0) {
			tabHost.getCurrentView().startAnimation(slideLeftIn);
		} else if (currentTabIndex == 0
				&& index == TAB_ARRAY.length - 1) {
			tabHost.getCurrentView().startAnimation(slideRightIn);
		} else if (index > currentTabIndex) {
			tabHost.getCurrentView().startAnimation(slideLeftIn);
		} else if (index < currentTabIndex) {
			tabHost.getCurrentView().startAnimation(slideRightIn);
		}
	}
}
