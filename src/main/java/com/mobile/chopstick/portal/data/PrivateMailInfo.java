/*
 * Keeps one static list of PrivateMailItem objects shared by every caller; add ignores an item
 * whose private mail id is already present, keeping the first copy.
 */
package com.mobile.chopstick.portal.data;

import com.mobile.chopstick.portal.adapter.PrivateMailItem;

import java.util.ArrayList;
import java.util.List;

public class PrivateMailInfo {
	private static List<PrivateMailItem> privateMailInfo = new ArrayList<PrivateMailItem>();
	
	public static int size() {
		return privateMailInfo.size();
	}
	
	public static void clear(){
		privateMailInfo.clear();
	}
	
	/**
	 * A stored item whose id is null makes the equals call throw NullPointerException.
	 */
	public static void add(PrivateMailItem privateMail){
		boolean flag = false;
		for(int i = 0; i < size(); i++){
			if(privateMailInfo.get(i).getPrivateMailId().equals(privateMail.getPrivateMailId())){
				flag = true;
			}
		}
		if(flag == false){
			privateMailInfo.add(privateMail);
		}
	}

	public static List<PrivateMailItem> getPrivateMailInfo() {
		return privateMailInfo;
	}

	public static void setPrivateMailInfo(List<PrivateMailItem> privateMailInfo) {
		PrivateMailInfo.privateMailInfo = privateMailInfo;
	}
}
