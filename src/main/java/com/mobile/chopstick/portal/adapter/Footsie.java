/*
 * Holds one private message for display: sender name, head-image URL, sender mail, body, time, a
 * read flag and an icon bitmap. Both public constructors start the icon at the shared default
 * portrait from ImageUtil, so a row can be drawn before a real image arrives through setUserIcon.
 * FootsieAdapter reads the icon, name and time of each message.
 */
package com.mobile.chopstick.portal.adapter;

import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.ImageUtil;

/**
 * 摘要描述：
 * - 每則私信所需要顯示的內容資訊。
 */
public class Footsie
{
	private String footsieID ;// [私信ID]
	private String fromUserName ;// [寄信者昵稱]
	private String fromUserHeadUrl ;
	private String formMail ;// [寄信者信箱]
	private String footsieBody ;// [信件內容]
	private String footsieTime ;// [寄信時間]
	private Bitmap userIcon ;
	/**
	 * Read state is kept as an int: the six-argument constructor sets 0, and the seven-argument
	 * one takes the caller's value.
	 */
	private int footsieRead;

	/**
	 * Leaves every field at its Java default (strings and userIcon null, footsieRead 0), so
	 * callers must fill it through the setters before it is displayed.
	 */
	Footsie(){

	}

	public Footsie(String fsID, String fuName, String fUH, String fM, String fB, String fT) {
		footsieID = fsID;
		fromUserName = fuName;
		fromUserHeadUrl = fUH;
		formMail = fM;
		footsieBody = fB;
		footsieTime = fT;

		// Without an explicit read value, a message starts at 0.
		footsieRead = 0 ;
		userIcon = ImageUtil.mDefaultPortaitBitmap;
	}



	public Footsie(String fsID, String fuName, String fUH, String fM, String fB, String fT , int read) {
		footsieID = fsID;
		fromUserName = fuName;
		fromUserHeadUrl = fUH;
		formMail = fM;
		footsieBody = fB;
		footsieTime = fT;
		footsieRead = read ;
		userIcon = ImageUtil.mDefaultPortaitBitmap;
	}






	public String getFootsieID() {
		return footsieID;
	}
	public void setFootsieID(String footsieID) {
		this.footsieID = footsieID;
	}
	public String getFromUserName() {
		return fromUserName;
	}
	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}
	public String getFromUserHeadUrl() {
		return fromUserHeadUrl;
	}
	public void setFromUserHeadUrl(String fromUserHeadUrl) {
		this.fromUserHeadUrl = fromUserHeadUrl;
	}
	public String getFormMail() {
		return formMail;
	}
	public void setFormMail(String formMail) {
		this.formMail = formMail;
	}
	public String getFootsieBody() {
		return footsieBody;
	}
	public void setFootsieBody(String footsieBody) {
		this.footsieBody = footsieBody;
	}
	public String getFootsieTime() {
		return footsieTime;
	}
	public void setFootsieTime(String footsieTime) {
		this.footsieTime = footsieTime;
	}
	public int getFootsieRead() {
		return footsieRead;
	}
	public void setFootsieRead(int footsieRead) {
		this.footsieRead = footsieRead;
	}
	public Bitmap getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(Bitmap userIcon) {
		this.userIcon = userIcon;
	}

}
