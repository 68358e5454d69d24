package com.mobile.chopstick.databackup.data;

import java.util.ArrayList;

/**
 * In-memory store of the SMS being backed up or restored: type, address, body and date in four
 * parallel lists, one entry per message, appended to until clearData().
 */
public class MessageData {

	private static ArrayList<String> type = new ArrayList<String>();
	private static ArrayList<String> address = new ArrayList<String>();
	private static ArrayList<String> body = new ArrayList<String>();
	private static ArrayList<String> date = new ArrayList<String>();

	/**
	 * Index i in each list is one message. The lists stay aligned because entries are only added
	 * here.
	 */
	public static synchronized void setData(String typeStr, String addressStr, String bodyStr, String dateStr) {
		type.add(typeStr);
		address.add(addressStr);
		body.add(bodyStr);
		date.add(dateStr);
	}

	/**
	 * Returns the live list, not a copy, and it is not covered by the lock once returned.
	 */
	public static synchronized ArrayList<String> getType() {
		return type;
	}

	public static synchronized ArrayList<String> getAddress() {
		return address;
	}

	public static synchronized ArrayList<String> getBody() {
		return body;
	}

	public static synchronized ArrayList<String> getDate() {
		return date;
	}

	public static synchronized int getCount() {
		return type.size();
	}

	/**
	 * Clears all four lists together so a new run starts empty and aligned.
	 */
	public static synchronized void clearData() {
		type.clear();
		address.clear();
		body.clear();
		date.clear();
	}
}
