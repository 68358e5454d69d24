/*
 * Holds one private-mail entry as plain strings plus a portrait bitmap. Each of the three argument
 * constructors fills a different subset of fields, and all of them set the portrait to
 * ImageUtil.mDefaultPortaitBitmap, so a row has an image before a real one arrives through
 * setPortrait.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.ImageUtil;

public class PrivateMailItem {

	/**
	 * Stays null when the four-argument constructor is used, as fromUserName does.
	 */
	private String privateMailId;

	private String fromUserName;

	private String fromUserHeadUrl;

	private String fromMail;

	private String mailBody;

	private String mailTime;

	/**
	 * Only the eight-argument constructor sets this; the other constructors leave it null.
	 */
	private String dialogNum;

	/**
	 * Starts as the default portrait in every argument constructor, but stays null with the
	 * no-argument constructor.
	 */
	private Bitmap portrait;

	/**
	 * Leaves every field null, including portrait, so callers must fill the item through the
	 * setters.
	 */
	public PrivateMailItem() {

	}

	public PrivateMailItem(Context context, String _privateMailId, String _fromUserName, String _fromUserHeadUrl,
			String _fromMail, String _mailBody, String _mailTime, String _dialogNum) {
		privateMailId = _privateMailId;
		fromUserName = _fromUserName;
		fromUserHeadUrl = _fromUserHeadUrl;
		fromMail = _fromMail;
		mailBody = _mailBody;
		mailTime = _mailTime;
		dialogNum = _dialogNum;
		portrait = ImageUtil.mDefaultPortaitBitmap;
	}

	/**
	 * Same as the eight-argument form except that dialogNum is left null.
	 */
	public PrivateMailItem(Context context, String _privateMailId, String _fromUserName, String _fromUserHeadUrl,
			String _fromMail, String _mailBody, String _mailTime) {
		privateMailId = _privateMailId;
		fromUserName = _fromUserName;
		fromUserHeadUrl = _fromUserHeadUrl;
		fromMail = _fromMail;
		mailBody = _mailBody;
		mailTime = _mailTime;
		portrait = ImageUtil.mDefaultPortaitBitmap;
	}

	/**
	 * Leaves privateMailId, fromUserName and dialogNum null, and takes mailTime from
	 * CommonUtil.getNow() instead of a parameter.
	 */
	public PrivateMailItem(Context context, String _fromUserHeadUrl, String _fromMail, String _mailBody) {
		fromUserHeadUrl = _fromUserHeadUrl;
		fromMail = _fromMail;
		mailBody = _mailBody;
		mailTime = CommonUtil.getNow();
		portrait = ImageUtil.mDefaultPortaitBitmap;
	}

	public String getPrivateMailId() {
		return privateMailId;
	}

	public void setPrivateMailId(String privateMailId) {
		this.privateMailId = privateMailId;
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

	public String getFromMail() {
		return fromMail;
	}

	public void setFromMail(String fromMail) {
		this.fromMail = fromMail;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public String getMailTime() {
		return mailTime;
	}

	public void setMailTime(String mailTime) {
		this.mailTime = mailTime;
	}

	public String getDialogNum() {
		return dialogNum;
	}

	public void setDialogNum(String dialogNum) {
		this.dialogNum = dialogNum;
	}

	public Bitmap getPortrait() {
		return portrait;
	}

	/**
	 * Replaces the default portrait by storing the given Bitmap reference.
	 */
	public void setPortrait(Bitmap portrait) {
		this.portrait = portrait;
	}

}
