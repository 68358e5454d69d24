/*
 * Keeps one static list of EndorseItem objects shared by every caller; add appends only items
 * whose endorse id is not yet stored.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.EndorseItem;

import java.util.ArrayList;
import java.util.List;

public class EndorseInfo {
	private static List<EndorseItem> endorseInfo = new ArrayList<EndorseItem>();
	
	public static int size() {
		return endorseInfo.size();
	}
	
	public static void clear(){
		endorseInfo.clear();
	}
	
	/**
	 * Compares ids with equals across every entry: with "a" and "b" stored, adding "b" leaves size
	 * 2.
	 */
	public static void add(EndorseItem endorse){
		boolean flag = false;
		for(int i = 0; i < size(); i++){
			if(endorseInfo.get(i).getEndorseId().equals(endorse.getEndorseId())){
				flag = true;
			}
		}
		if(flag == false){
			endorseInfo.add(endorse);
		}
	}

	public static List<EndorseItem> getEndorseInfo() {
		return endorseInfo;
	}

	public static void setEndorseInfo(List<EndorseItem> endorseInfo) {
		EndorseInfo.endorseInfo = endorseInfo;
	}
}
