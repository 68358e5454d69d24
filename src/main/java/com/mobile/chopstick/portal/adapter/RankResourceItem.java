package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.ImageUtil;

/**
 * 摘要描述：
 * -熱門資源排行的一則: 文章 ID、名稱、下載網址、來源類別、封面網址與追粉數
 */
public class RankResourceItem {

	/**
	 * These fields have no "" initial value, so each holds exactly what was passed, null included.
	 */
	private String resourceId; //文章 ID
	private String resourceName; //文章名稱
	private String resourceUrl; //下載網址
	private String resourceType; //文章來源類別 "1" 電子書, "0" 手機報
	private String picUrl; //封面網址
	private String num; //追粉數
	private Bitmap btImage; //封面, 先用預設圖

	/**
	 * The context is not stored. The cover starts as the shared default book cover.
	 */
	public RankResourceItem(Context context, String _resourceId, String _name, String _resourceUrl,
			String _resourceFlag, String _picUrl, String _num) {
		resourceId = _resourceId;
		resourceName = _name;
		resourceUrl = _resourceUrl;
		resourceType = _resourceFlag;
		picUrl = _picUrl;
		num = _num;
		// The shared default book cover stays until setBtImage replaces it.
		btImage = ImageUtil.mDefaultBookBitmap;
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

	public String getPicUrl() {
		return picUrl;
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
