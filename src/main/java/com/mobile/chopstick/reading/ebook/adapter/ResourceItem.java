package com.mobile.chopstick.reading.ebook.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.chopstick.portal.util.ImageUtil;

/**
 * One shelf row: a book of table individual with its endorsement count. The cover is the name
 * under which the shelf stored the cover picture; it is decoded here, on the scan thread that
 * builds the rows, and is null when there is none.
 */
public class ResourceItem {

	private String uuid;
	private String sourceName;
	private String sourceAuthor;
	private String cover;
	private String path;
	private String progress;
	private String first;
	private String last;
	/**
	 * The count is kept as text, as every other field is, and nothing here parses it.
	 */
	private String endorseNum;
	private Bitmap coverBitmap;

	public ResourceItem(Context context, String uuid, String sourceName, String sourceAuthor,
			String cover, String path, String progress, String first, String last,
			String endorseNum) {
		this.uuid = uuid;
		this.sourceName = sourceName;
		this.sourceAuthor = sourceAuthor;
		this.cover = cover;
		this.path = path;
		this.progress = progress;
		this.first = first;
		this.last = last;
		this.endorseNum = endorseNum;
		// With no setters, the values and the decoded cover stay as built. A changed cover needs a
		// new item.
		this.coverBitmap = ImageUtil.getBitmap(cover, ImageUtil.IMG_SD);
	}

	public String getUuid() {
		return uuid;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getSourceAuthor() {
		return sourceAuthor;
	}

	public String getCover() {
		return cover;
	}

	public String getPath() {
		return path;
	}

	public String getProgress() {
		return progress;
	}

	public String getFirst() {
		return first;
	}

	public String getLast() {
		return last;
	}

	public String getEndorseNum() {
		return endorseNum;
	}

	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}
}
