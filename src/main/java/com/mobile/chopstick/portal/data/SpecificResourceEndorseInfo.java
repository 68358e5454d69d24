/*
 * Keeps a static EndorseItem list separate from the one in EndorseInfo, shared by every caller of
 * this class.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.EndorseItem;

import java.util.ArrayList;
import java.util.List;

public class SpecificResourceEndorseInfo {
	private static List<EndorseItem> endorseInfo = new ArrayList<EndorseItem>();
	
	public static int size() {
		return endorseInfo.size();
	}
	
	public static void clear(){
		endorseInfo.clear();
	}
	
	/**
	 * Appends without checking ids, so the same endorsement added twice appears twice, unlike
	 * EndorseInfo.add.
	 */
	public static void add(EndorseItem endorse){
		endorseInfo.add(endorse);
	}

	public static List<EndorseItem> getEndorseInfo() {
		return endorseInfo;
	}

	public static void setEndorseInfo(List<EndorseItem> endorseInfo) {
		SpecificResourceEndorseInfo.endorseInfo = endorseInfo;
	}
}
