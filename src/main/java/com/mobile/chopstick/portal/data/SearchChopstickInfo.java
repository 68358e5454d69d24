/*
 * Keeps one static list of SearchChopstickItem objects shared by every caller; there is no
 * duplicate check, and the getter hands out the stored list itself rather than a copy.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.SearchChopstickItem;

import java.util.ArrayList;
import java.util.List;

public class SearchChopstickInfo {
	private static List<SearchChopstickItem> searchChopstickInfo = new ArrayList<SearchChopstickItem>();
	
	public static int size() {
		return searchChopstickInfo.size();
	}
	
	public static void clear(){
		searchChopstickInfo.clear();
	}

	public static List<SearchChopstickItem> getSearchChopstickInfo() {
		return searchChopstickInfo;
	}

	public static void setSearchChopstickInfo(List<SearchChopstickItem> searchChopstickInfo) {
		SearchChopstickInfo.searchChopstickInfo = searchChopstickInfo;
	}
}
