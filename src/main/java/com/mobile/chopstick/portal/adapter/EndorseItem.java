/*
 * Mutable holder for one endorsement. It is filled either from a server reply, which carries a
 * resource URL and type, or from a copy kept on the device, which has neither. The portrait starts
 * as the shared default bitmap from ImageUtil until setPortrait swaps in another one. Resource id,
 * URL, name and type have no setters and keep their constructed values.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.ImageUtil;

/**
 * 摘要描述：
 * -一則追粉(點評)：使用者對電子書或手機報中一段原文寫下的印象
 *
 * 主要參數：
 * - endorseId;[追粉編號]
 * - resourceId;[所屬文章(書籍) ID]
 * - resourceUrl;[文章下載網址]
 * - name;[文章(書籍)名稱]
 * - userName, mail, headUrl;[追粉者暱稱、信箱、大頭貼網址]
 * - txt;[原文] paragraph, sequence;[原文位置, 數字字串]
 * - endorse;[印象] time;[寫下的時間] commentNum;[評論則數]
 * - type;[文章來源類別 "1" 電子書, "0" 手機報]
 * - portrait;[大頭貼, 先用預設圖]
 */
public class EndorseItem {

	/**
	 * The "" defaults survive only in the no-arg constructor, and in the device constructor for
	 * resourceUrl and type. The other fields copy their arguments as given, so a null argument
	 * stays null.
	 */
	private String endorseId = "";
	private String resourceId = "";
	private String resourceUrl = "";
	private String name = "";
	private String userName = "";
	private String mail = "";
	private String headUrl = "";
	private String txt = "";
	private String paragraph = "";
	private String sequence = "";
	private String endorse = "";
	private String time = "";
	private String commentNum = "";
	private String type = "";
	/**
	 * Until replaced, this refers to the same default bitmap object as every other item still
	 * using the default.
	 */
	private Bitmap portrait;

	/**
	 * Every string starts as "" and the portrait as the default one.
	 */
	public EndorseItem() {
		portrait = ImageUtil.mDefaultPortaitBitmap;
	}

	/**
	 * An endorsement from the server. The context is not stored.
	 */
	public EndorseItem(Context context, String _endorseId, String _resourceId, String _resourceUrl,
			String _name, String _userName, String _mail, String _headUrl, String _txt,
			String _paragraph, String _sequence, String _endorse, String _time, String _commentNum,
			String _type) {
		// Delegates the twelve shared strings to the device constructor, then sets the two fields
		// only server data carries.
		this(context, _endorseId, _resourceId, _name, _userName, _mail, _headUrl, _txt, _paragraph,
				_sequence, _endorse, _time, _commentNum);
		resourceUrl = _resourceUrl;
		type = _type;
	}

	/**
	 * An endorsement kept on this device: no resource URL and no type ("" for both).
	 */
	public EndorseItem(Context context, String _endorseId, String _resourceId, String _name,
			String _userName, String _mail, String _headUrl, String _txt, String _paragraph,
			String _sequence, String _endorse, String _time, String _commentNum) {
		endorseId = _endorseId;
		resourceId = _resourceId;
		name = _name;
		userName = _userName;
		mail = _mail;
		headUrl = _headUrl;
		txt = _txt;
		paragraph = _paragraph;
		sequence = _sequence;
		endorse = _endorse;
		time = _time;
		commentNum = _commentNum;
		portrait = ImageUtil.mDefaultPortaitBitmap;
	}

	public String getEndorseId() {
		return endorseId;
	}

	public void setEndorseId(String endorseId) {
		this.endorseId = endorseId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getParagraph() {
		return paragraph;
	}

	public void setParagraph(String paragraph) {
		this.paragraph = paragraph;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getEndorse() {
		return endorse;
	}

	public void setEndorse(String endorse) {
		this.endorse = endorse;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCommentNum() {
		return commentNum;
	}

	/**
	 * Stored as the string received. Nothing here parses it, so a non-numeric value is kept as is.
	 */
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getType() {
		return type;
	}

	public Bitmap getPortrait() {
		return portrait;
	}

	public void setPortrait(Bitmap portrait) {
		this.portrait = portrait;
	}
}
