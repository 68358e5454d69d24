/*
 * Keeps one static list of RankItem objects shared by every caller, filled either by replacing it
 * with setRankInfo or by changing the returned list.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.RankItem;

import java.util.ArrayList;
import java.util.List;

public class RankInfo {
	private static List<RankItem> rankInfo = new ArrayList<RankItem>();
	
	public static int size() {
		return rankInfo.size();
	}
	
	public static void clear(){
		rankInfo.clear();
	}
	
	public static List<RankItem> getRankInfo() {
		return rankInfo;
	}

	public static void setRankInfo(List<RankItem> rankInfo) {
		RankInfo.rankInfo = rankInfo;
	}
}
