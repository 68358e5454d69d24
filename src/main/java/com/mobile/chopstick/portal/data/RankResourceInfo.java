/*
 * Keeps one static list of RankResourceItem objects shared by every caller; clear empties
 * whichever list is current, so it also empties a list earlier passed to setRankResourceInfo.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.RankResourceItem;

import java.util.ArrayList;
import java.util.List;

public class RankResourceInfo {
	private static List<RankResourceItem> rankResourceInfo = new ArrayList<RankResourceItem>();
	
	public static int size() {
		return rankResourceInfo.size();
	}
	
	public static void clear(){
		rankResourceInfo.clear();
	}
	
	public static List<RankResourceItem> getRankResourceInfo() {
		return rankResourceInfo;
	}

	public static void setRankResourceInfo(List<RankResourceItem> rankResourceInfo) {
		RankResourceInfo.rankResourceInfo = rankResourceInfo;
	}
}
