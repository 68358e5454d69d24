/*
 * Plain holder for a progress value, first and last reader, and a list of EndorseItem objects;
 * with only the default constructor, every field starts null until its setter runs.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.EndorseItem;

import java.util.List;

public class SyncMetaDataInfo {
	private String progress;
	private String firstReader;
	private String lastReader;
	private List<EndorseItem> endorseItemList;
	
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public String getFirstReader() {
		return firstReader;
	}
	public void setFirstReader(String firstReader) {
		this.firstReader = firstReader;
	}
	public String getLastReader() {
		return lastReader;
	}
	public void setLastReader(String lastReader) {
		this.lastReader = lastReader;
	}
	public List<EndorseItem> getEndorseItemList() {
		return endorseItemList;
	}
	/**
	 * Stores the list reference as given, without copying.
	 */
	public void setEndorseItemList(List<EndorseItem> endorseItemList) {
		this.endorseItemList = endorseItemList;
	}
	
	
}
