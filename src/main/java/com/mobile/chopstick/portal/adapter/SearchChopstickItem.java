/*
 * Holds one search result that can carry resource fields, endorse fields or both. Its type string
 * chooses the view type in SearchChopstickAdapter. The full constructor stores every string and
 * sets btCover to ImageUtil.mDefaultBookBitmap, while cover keeps the string form.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.ImageUtil;

public class SearchChopstickItem {

	/**
	 * Read by SearchChopstickAdapter.getItemViewType, where "0" and "1" map to their own view
	 * types and any other value to a third; it must not be null there.
	 */
	private String type;

	private String resourceId;

	private String resourceName;

	private String resourceUrl;

	/**
	 * String form of the cover, kept apart from the bitmap in btCover.
	 */
	private String cover;

	/**
	 * Set to the default book bitmap by the full constructor and null after the no-argument one.
	 */
	private Bitmap btCover;

	private String author;

	private String endorseId;

	private String endorseContent;

	private String endorseMail;

	private String endorseTime;

	private String commentNum;

	private String resourceContent;

	private String resourceParagraph;

	private String resourceSequence;

	private String resourceType;

	/**
	 * Leaves all fields null, including type and btCover, so type must be set before the item
	 * reaches SearchChopstickAdapter.
	 */
	public SearchChopstickItem() {

	}

	/**
	 * The parameter order differs from the field order: resourceContent, resourceParagraph and
	 * resourceSequence come between endorseId and endorseContent, and resourceType comes last.
	 * Callers must follow the parameter order, because every argument is a String and a swap still
	 * compiles.
	 */
	public SearchChopstickItem(Context context, String _type, String _resourceId, String _resourceName,
			String _resourceUrl, String _cover, String _author, String _endorseId, String _resourceContent,
			String _resourceParagraph, String _resourceSequence, String _endorseContent, String _endorseMail,
			String _endorseTime, String _commentNum, String _resourceType) {
		type = _type;
		resourceId = _resourceId;
		resourceName = _resourceName;
		resourceUrl = _resourceUrl;
		cover = _cover;
		author = _author;
		endorseId = _endorseId;
		endorseContent = _endorseContent;
		endorseMail = _endorseMail;
		endorseTime = _endorseTime;
		commentNum = _commentNum;
		resourceContent = _resourceContent;
		resourceParagraph = _resourceParagraph;
		resourceSequence = _resourceSequence;
		resourceType = _resourceType;
		btCover = ImageUtil.mDefaultBookBitmap;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public Bitmap getBtCover() {
		return btCover;
	}

	/**
	 * Replaces the default cover by storing the given Bitmap reference.
	 */
	public void setBtCover(Bitmap btCover) {
		this.btCover = btCover;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getEndorseId() {
		return endorseId;
	}

	public void setEndorseId(String endorseId) {
		this.endorseId = endorseId;
	}

	public String getEndorseContent() {
		return endorseContent;
	}

	public void setEndorseContent(String endorseContent) {
		this.endorseContent = endorseContent;
	}

	public String getEndorseMail() {
		return endorseMail;
	}

	public void setEndorseMail(String endorseMail) {
		this.endorseMail = endorseMail;
	}

	public String getEndorseTime() {
		return endorseTime;
	}

	public void setEndorseTime(String endorseTime) {
		this.endorseTime = endorseTime;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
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

}
