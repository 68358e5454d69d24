/*
 * Carries one entry of the news feed. It holds a type string that NewsAdapter uses to pick the row
 * kind, and the endorsed resource (id, name, external URL, source type). It also holds the
 * endorsement itself (id, content, paragraph, sequence, impression text), the endorsing user
 * (mail, name, head URL), a time and a comment count. Every value is a string except the cover
 * bitmap. The full constructor copies its arguments as given and starts the cover at ImageUtil's
 * shared default bitmap, which setBtCover can later replace; the no-argument form leaves
 * everything null.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.ImageUtil;

/**
 * 摘要描述：
 * -最新動態頁面需要產生出的資訊內容
 * 
 * 主要類別：(主要類別的功能摘要)
 * - NewsItem:  class NewsItem
 * 
 * 主要參數：(主要參數的說明)
 * - [private] String newsType;[動態類別根據幾人追粉類別做分類]
 * - [private] String resourceId;[動態牆所屬文章 ID]
 * - [private] String resourceName;[動態牆所屬文章中文名稱]
 * - [private] String resourceUrl;[外部文章網址]
 * - [private] String resourceType;[文章來源類別]
 * - [private] String endorseId;[文章追粉編號]
 * - [private] Bitmap btCover;[內容圖片]
 * - [private] String resourceContent;[書籍(文章)內容敘述]
 * - [private] String resourceParagraph;
 * - [private] String resourceSequence;[原文編號]
 * - [private] String endorseContent;[印象]
 * - [private] String userMail;[追粉者信箱]
 * - [private] String userName;[追粉者暱稱]
 * - [private] String headUrl;[追粉者大頭貼]
 * - [private] String newsTime;[追粉寫下的時間]
 * - [private] String commentNum;[評論則數]
 */
public class NewsItem {

	//狀態顯示(動態來源:共用類別)
	private String newsType; //動態類別根據幾人追粉類別做分類

	//追粉的文章內容
	private String resourceId; //動態牆所屬文章 ID
	private String resourceName; //動態牆所屬文章中文名稱
	private String resourceUrl; //外部文章網址
	private String resourceType; //文章來源類別

	//追粉內容(共用類別)
	private String endorseId; //文章追粉編號
	private Bitmap btCover; //內容圖片
	private String resourceContent; //書籍(文章)內容敘述
	private String resourceParagraph ;
	private String resourceSequence; //原文編號
	private String endorseContent; //印象

	//user資訊(共用類別)
	private String userMail; //追粉者信箱
	private String userName; //追粉者暱稱
	private String headUrl;

	private String newsTime; //追粉寫下的時間、牆上限時訊息時間

	//限時訊息
	private String commentNum; //評論則數

	/**
	 * Every field, btCover included, stays null until set, so code that draws the cover must set
	 * it first.
	 */
	public NewsItem(){

	}

	public NewsItem(Context context, 
			String _newsType, 
			String _resourceId, 
			String _resourceName,
			String _resourceUrl,
			String _resourceType,
			String _endorseId,
			String _resourceContent,
			String _resourceParagraph,
			String _resourceSequence,
			String _endorseContent,
			String _userMail,
			String _userName,
			String _headUrl,
			String _newsTime,
			String _commentNum ){

		newsType = _newsType;

		resourceId = _resourceId ;
		resourceName = _resourceName;
		resourceUrl = _resourceUrl;
		resourceType = _resourceType;

		endorseId = _endorseId;
		resourceContent = _resourceContent;
		resourceParagraph = _resourceParagraph;
		resourceSequence = _resourceSequence;
		endorseContent = _endorseContent ;


		userMail = _userMail ;
		userName = _userName ;
		headUrl = _headUrl;
		newsTime = _newsTime ;

		commentNum = _commentNum ;		

		// The cover refers to the same default bitmap instance as every other item built this way,
		// so no per-item image memory is used until setBtCover gives this item its own.
		btCover  = ImageUtil.mDefaultPortaitBitmap;

	}

	/**
	 * Read by NewsAdapter.getItemViewType for every row, where "1", "2" or "3" selects the
	 * matching row type.
	 */
	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getEndorseId() {
		return endorseId;
	}

	public void setEndorseId(String endorseId) {
		this.endorseId = endorseId;
	}


	/**
	 * For an item from the full constructor, this returns the shared default bitmap until
	 * setBtCover replaces it.
	 */
	public Bitmap getBtCover() {
		return btCover;
	}

	public void setBtCover(Bitmap btCover) {
		this.btCover = btCover;
	}


	public String getResourceContent() {
		return resourceContent;
	}

	public void setResourceContent(String resourceContent) {
		this.resourceContent = resourceContent;
	}

	public String getResourceParagraph() {
		return resourceParagraph;
	}

	public void setResourceParagraph(String resourceParagraph) {
		this.resourceParagraph = resourceParagraph;
	}

	public String getResourceSequence() {
		return resourceSequence;
	}

	public void setResourceSequence(String resourceSequence) {
		this.resourceSequence = resourceSequence;
	}

	public String getEndorseContent() {
		return endorseContent;
	}

	public void setEndorseContent(String endorseContent) {
		this.endorseContent = endorseContent;
	}

	public String getUserMail() {
		return userMail;
	}

	public void setUserMail(String userMail) {
		this.userMail = userMail;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getNewsTime() {
		return newsTime;
	}

	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}

	/**
	 * The count is kept as the string it was received as, so arithmetic on it needs parsing first.
	 */
	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}


}
