package com.mobile.chopstick.reading.mobilenews;

import java.util.List;

/**
 * One part of an MMS newspaper: its part id, kind (1 text, 2 image), MIME type, the lines of a
 * text part and the name an image gets inside the EPUB.
 */
public class MmsUtil {
	/**
	 * This is a plain holder with no checks. Any field stays null until its setter runs, and
	 * contentType starts at 0, which is neither kind.
	 */
	private String partId;
	private int contentType;
	private String detailTypeName;
	private List<String> newsList;
	private String partName;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getDetailTypeName() {
		return detailTypeName;
	}

	public void setDetailTypeName(String detailTypeName) {
		this.detailTypeName = detailTypeName;
	}

	public List<String> getNewsList() {
		return newsList;
	}

	/**
	 * The list is kept by reference, so later changes by the caller show through getNewsList.
	 */
	public void setNewsList(List<String> newsList) {
		this.newsList = newsList;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
}
