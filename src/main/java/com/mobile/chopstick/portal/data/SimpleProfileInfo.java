/*
 * Keeps one static list of SimpleProfileItem objects shared by every caller, deduplicated by mail
 * value in add.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.SimpleProfileItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleProfileInfo {
	private static List<SimpleProfileItem> simpleProfileInfo = new ArrayList<SimpleProfileItem>();
	
	public static int size() {
		return simpleProfileInfo.size();
	}
	
	public static void clear(){
		simpleProfileInfo.clear();
	}
	
	/**
	 * Compares mail strings with equals across every entry; with "x" stored, another item with
	 * mail "x" is ignored and size stays 1, while "X" would be added because the match is
	 * case-sensitive.
	 */
	public static void add(SimpleProfileItem simpleProfile){
		boolean flag = false;
		for(int i = 0; i < size(); i++){
			if(simpleProfileInfo.get(i).getMail().equals(simpleProfile.getMail())){
				flag = true;
			}
		}
		if(flag == false){
			simpleProfileInfo.add(simpleProfile);
		}
	}
	
	public static List<SimpleProfileItem> getSimpleProfileInfo() {
		return simpleProfileInfo;
	}

	public static void setSimpleProfileInfo(List<SimpleProfileItem> simpleProfileInfo) {
		SimpleProfileInfo.simpleProfileInfo = simpleProfileInfo;
	}
}
