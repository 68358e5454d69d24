/*
 * Shows a splash background and a progress animation, then opens the tab screen after three
 * seconds. On the first launch it adds a shortcut and clears the first-launch flag. Before
 * leaving, it copies the auto-login setting into the login flag, so the next screens start logged
 * in only when auto-login is on.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.ImageUtil;

/**
* 加载页
* 
*/
public class SplashActivity extends Activity {
	private int SPLASH_COUNT = 2;
	private int[] splashImages = new int[SPLASH_COUNT];
	
	private Handler progressHandler = new Handler();
	private Handler directHandler = new Handler();
	private AnimationDrawable frameAnimation;
	private RelativeLayout rLayout;
	private ImageView ivProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		ImageUtil.init(this);
		//判断是否为第一次运行
		boolean isfirstLaunch = SharedPreference.IsFirstLaunch(this);
        // The shortcut is added only once, because the flag is cleared right after.
        if (isfirstLaunch) {
        	CommonUtil.addShortcut(this);
        	SharedPreference.setIsFirstLaunch(this, false);
        }
		setupView();
	}

	/**
	 * 初始化控件
	 */
	private void setupView() {

		setContentView(R.layout.splash);
		rLayout = (RelativeLayout) findViewById(R.id.rLayout);
		ivProgress = (ImageView) findViewById(R.id.ivProgress);
		
		splashImages[0] = R.drawable.splash_0;
		// Both slots hold the same drawable, so the random pick below always shows splash_0.
		splashImages[1] = R.drawable.splash_0;
		
		// Math.random() lies in [0,1), so the index is 0 or 1; e.g. 0.73 × 2 = 1.46, which the
		// cast turns into 1.
		int random = (int)(Math.random()*SPLASH_COUNT);
		rLayout.setBackgroundResource(splashImages[random]);

		ivProgress.setBackgroundResource(R.drawable.progress_round);
		
		progressHandler.postDelayed(new Runnable(){  
            @Override  
            public void run() {
            	// The cast needs progress_round to be an AnimationDrawable.
            	frameAnimation = (AnimationDrawable)ivProgress.getBackground();
            	frameAnimation.start();  
            }  
        }, 500);
		
		directHandler.postDelayed(new Runnable(){  
            @Override  
            public void run() {  
                //跳转到主页
            	frameAnimation.stop();
            	// The login flag for this session mirrors the auto-login setting.
            	if (SharedPreference.isAutoLogin(getApplicationContext())) {
            		SharedPreference.setHasLogin(getApplicationContext(), true);
            	}
            	else {
            		SharedPreference.setHasLogin(getApplicationContext(), false);
            	}
            	ChopstickTabActivity.show(SplashActivity.this, 1);
       		 	SplashActivity.this.finish();
            }  
        }, 3000); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash (back) drops the pending animation start and hand-over.
		progressHandler.removeCallbacksAndMessages(null);
		directHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
