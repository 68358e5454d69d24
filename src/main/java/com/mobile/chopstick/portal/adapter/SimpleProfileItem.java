package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.ImageUtil;

/**
 * 摘要描述：
 * -關注、粉絲或搜尋使用者清單中的一位使用者
 *
 * 主要參數：
 * - mail, headUrl, userName;[信箱、大頭貼網址、暱稱]
 * - isAttention;[是否已關注]
 * - fanNum;[粉絲數]
 * - portrait;[大頭貼, 先用預設圖]
 */
public class SimpleProfileItem {

	private String mail;
	private String headUrl;
	private String userName;
	private boolean isAttention = false;
	/**
	 * The constructors overwrite this "0", and a null from search would be stored as null.
	 */
	private String fanNum = "0";
	private Bitmap portrait;

	/**
	 * A user of a following or fan list. The context is not stored; fanNum stays "0".
	 */
	public SimpleProfileItem(Context context, String _mail, String _headUrl, String _userName,
			boolean _isAttention) {
		// Delegates with "0" fans and then sets attention, because the other constructor leaves it
		// false.
		this(context, _mail, _headUrl, _userName, "0");
		isAttention = _isAttention;
	}

	/**
	 * A user found by search, with the number of fans. isAttention stays false.
	 */
	public SimpleProfileItem(Context context, String _mail, String _headUrl, String _userName,
			String _fanNum) {
		// The overloads differ only in the last parameter: a boolean picks the list form and a
		// String picks this search form.
		mail = _mail;
		headUrl = _headUrl;
		userName = _userName;
		fanNum = _fanNum;
		portrait = ImageUtil.mDefaultPortaitBitmap;
	}

	public String getMail() {
		return mail;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isAttention() {
		return isAttention;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	public String getFanNum() {
		return fanNum;
	}

	public Bitmap getPortrait() {
		return portrait;
	}

	public void setPortrait(Bitmap portrait) {
		this.portrait = portrait;
	}
}
