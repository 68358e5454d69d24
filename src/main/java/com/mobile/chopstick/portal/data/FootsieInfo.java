/*
 * Keeps one static list of Footsie objects shared by every caller, deduplicated by Footsie ID in
 * add; the PrivateMail-named accessors read and replace this Footsie list.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.Footsie;

import java.util.ArrayList;
import java.util.List;

public class FootsieInfo {
	private static List<Footsie> footsieInfo = new ArrayList<Footsie>();
	
	public static int size() {
		return footsieInfo.size();
	}
	
	public static void clear(){
		footsieInfo.clear();
	}
	
	/**
	 * Scans all entries with equals, so a later item with an already stored ID is dropped and the
	 * first one kept.
	 */
	public static void add(Footsie privateMail){
		boolean flag = false;
		for(int i = 0; i < size(); i++){
			if(footsieInfo.get(i).getFootsieID().equals(privateMail.getFootsieID())){
				flag = true;
			}
		}
		if(flag == false){
			footsieInfo.add(privateMail);
		}
	}

	public static List<Footsie> getPrivateMailInfo() {
		return footsieInfo;
	}

	public static void setPrivateMailInfo(List<Footsie> privateMailInfo) {
		FootsieInfo.footsieInfo = privateMailInfo;
	}
}
