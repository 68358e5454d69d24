package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.ImageUtil;

/**
 * 摘要描述：
 * -新加入的使用者: 信箱、暱稱、大頭貼與註冊時間
 */
public class NewUserItem {

	/**
	 * Every field except the portrait is fixed after construction.
	 */
	private String mail; //使用者信箱
	private String userName; //使用者暱稱
	private String headUrl; //大頭貼網址
	private String registerTime; //註冊時間
	private Bitmap portrait; //大頭貼, 先用預設圖

	/**
	 * The context is not stored. The portrait starts as the shared default.
	 */
	public NewUserItem(Context context, String _mail, String _userName, String _headUrl,
			String _registerTime) {
		mail = _mail;
		userName = _userName;
		headUrl = _headUrl;
		registerTime = _registerTime;
		// The shared default bitmap stays until setPortrait swaps in another one.
		portrait = ImageUtil.mDefaultPortaitBitmap;
	}

	public String getMail() {
		return mail;
	}

	public String getUserName() {
		return userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public Bitmap getPortrait() {
		return portrait;
	}

	public void setPortrait(Bitmap portrait) {
		this.portrait = portrait;
	}
}
