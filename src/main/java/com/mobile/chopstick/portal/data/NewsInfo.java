/*
 * Keeps one static list of NewsItem objects shared by every caller; it has no add, so items go in
 * through the returned list or setNewsInfo.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsInfo {
	private static List<NewsItem> newsInfo = new ArrayList<NewsItem>();
	
	public static int size() {
		return newsInfo.size();
	}
	
	public static void clear(){
		newsInfo.clear();
	}

	public static List<NewsItem> getNewsInfo() {
		return newsInfo;
	}

	public static void setNewsInfo(List<NewsItem> newsInfo) {
		NewsInfo.newsInfo = newsInfo;
	}
}
