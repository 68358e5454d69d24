/*
 * Base for actions that show a popup across the full screen width, one seventh of the screen tall,
 * pinned to the bottom. run measures the display, inflates the layout named by layoutResource,
 * shows the popup and then calls doAction. Subclasses therefore set layoutResource in their
 * constructor and look up their views in vPopupWindow inside doAction.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

public abstract class ChopPopUpWindow extends FBAndroidAction {
	
	protected int layoutResource;
	protected Context context ;
	protected View view; 
	private int screenWidth = 0;
	private int screenHeight = 0;
	private PopupWindow pw;
	protected View vPopupWindow;

	ChopPopUpWindow(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run() {
		// 获得应用程序的Context
		context = BaseActivity.getApplicationContext();
		// May be null when no view has focus; the popup's parent is then the window's decor view.
		view=BaseActivity.getCurrentFocus();
		// This must run before showPopupWindow, which sizes the popup from screenWidth and
		// screenHeight; if it did not, both would still be 0.
		getScreenSize();
		showPopupWindow(context, view != null ? view : BaseActivity.getWindow().getDecorView());

	}

	private void showPopupWindow(Context context, View parent) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its root layout params are dropped and the
		// size given to the PopupWindow applies instead.
		vPopupWindow = inflater.inflate(layoutResource, null,false);

		//宽度为屏幕宽度，高度为屏幕高度的七分之一
		pw = new PopupWindow(vPopupWindow,screenWidth,screenHeight*1/7,true);
		
		// 设置背景
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 显示在屏幕底部
		pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0); 
		// doAction runs only after the view is inflated and shown, so vPopupWindow is not null
		// there. On a 1920-pixel-tall screen, for example, the popup is 1920/7 = 274 pixels high.
		doAction();
		
	}
	
	abstract void doAction();
	
	// 获取手机屏幕的宽度和高度
	private void getScreenSize() {	
			DisplayMetrics dm = new DisplayMetrics();
			BaseActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;	
	}
}
