/*
 * Holds one entry of the endorsement ranking: the resource it belongs to, the quoted text and its
 * position, the endorsement, and the endorser. Every string is set once by the constructor. Only
 * the image can change afterwards, through setBtImage, and it starts as the shared default
 * portrait. RankItem extends this class and sets the default book cover for resource rows.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.ImageUtil;

/**
 * 摘要描述：
 * -追粉排行的一則: 文章資訊、追粉內容與追粉者資訊
 *
 * 主要參數：
 * - resourceId, resourceName, resourceUrl;[文章 ID、名稱、下載網址]
 * - resourceType;[文章來源類別 "1" 電子書, "0" 手機報]
 * - endorseId;[追粉編號]
 * - resourceContent;[原文] resourceParagraph, resourceSequence;[原文位置]
 * - endorseContent;[印象]
 * - userMail, userName, picUrl;[追粉者信箱、暱稱、大頭貼網址]
 * - time;[寫下的時間] num;[評論則數]
 * - btImage;[大頭貼, 先用預設圖]
 */
public class RankEndorseItem {

	private String resourceId = "";
	private String resourceName = "";
	private String resourceUrl = "";
	private String resourceType = "";
	private String endorseId = "";
	private String resourceContent = "";
	private String resourceParagraph = "";
	private String resourceSequence = "";
	private String endorseContent = "";
	private String userMail = "";
	private String userName = "";
	private String picUrl = "";
	private String time = "";
	/**
	 * Kept as the received string. RankItem uses it as a comment count on endorsement rows and as
	 * an endorsement count on resource rows.
	 */
	private String num = "";
	/**
	 * Starts as the shared default portrait, and the same object is referenced by every item not
	 * yet given its own image.
	 */
	private Bitmap btImage;

	/**
	 * The context is not stored. The image starts as the default portrait.
	 */
	public RankEndorseItem(Context context, String _resourceId, String _name, String _resourceUrl,
			String _resourceFlag, String _endorseId, String _txt, String _paragraph,
			String _sequence, String _endorse, String _mail, String _userName, String _picUrl,
			String _time, String _num) {
		// Parameter names differ from the fields: _name fills resourceName, _resourceFlag fills
		// resourceType, _txt fills resourceContent and _endorse fills endorseContent. Callers must
		// follow the signature's order, not the field list.
		resourceId = _resourceId;
		resourceName = _name;
		resourceUrl = _resourceUrl;
		resourceType = _resourceFlag;
		endorseId = _endorseId;
		resourceContent = _txt;
		resourceParagraph = _paragraph;
		resourceSequence = _sequence;
		endorseContent = _endorse;
		userMail = _mail;
		userName = _userName;
		picUrl = _picUrl;
		time = _time;
		num = _num;
		btImage = ImageUtil.mDefaultPortaitBitmap;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getEndorseId() {
		return endorseId;
	}

	public String getResourceContent() {
		return resourceContent;
	}

	public String getResourceParagraph() {
		return resourceParagraph;
	}

	public String getResourceSequence() {
		return resourceSequence;
	}

	public String getEndorseContent() {
		return endorseContent;
	}

	public String getUserMail() {
		return userMail;
	}

	public String getUserName() {
		return userName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getTime() {
		return time;
	}

	public String getNum() {
		return num;
	}

	public Bitmap getBtImage() {
		return btImage;
	}

	public void setBtImage(Bitmap btImage) {
		this.btImage = btImage;
	}
}
