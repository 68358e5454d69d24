/*
 * Keeps one static list of RankEndorseItem objects shared by every caller; there is no add, so
 * entries arrive through setRankEndorseInfo or by changing the list the getter returns.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.RankEndorseItem;

import java.util.ArrayList;
import java.util.List;

public class RankEndorseInfo {
	private static List<RankEndorseItem> rankEndorseInfo = new ArrayList<RankEndorseItem>();
	
	public static int size() {
		return rankEndorseInfo.size();
	}
	
	public static void clear(){
		rankEndorseInfo.clear();
	}
	
	public static List<RankEndorseItem> getRankEndorseInfo() {
		return rankEndorseInfo;
	}

	public static void setRankEndorseInfo(List<RankEndorseItem> rankEndorseInfo) {
		RankEndorseInfo.rankEndorseInfo = rankEndorseInfo;
	}
}
