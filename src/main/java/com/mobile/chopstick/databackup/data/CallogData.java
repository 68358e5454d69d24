package com.mobile.chopstick.databackup.data;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory store of the call-log entries being backed up or restored: type, number and date in
 * three parallel lists, appended to until clearData().
 */
public class CallogData {

	private static List<String> type = new ArrayList<String>();
	private static List<String> number = new ArrayList<String>();
	private static List<String> date = new ArrayList<String>();

	/**
	 * The three lists stay the same length only because every entry goes through here. Index i in
	 * each list belongs to the same call.
	 */
	public static synchronized void setData(String typeStr, String numberStr, String dateStr) {
		type.add(typeStr);
		number.add(numberStr);
		date.add(dateStr);
	}

	/**
	 * Returns the live list, not a copy. The lock does not cover a caller that iterates it later.
	 */
	public static synchronized List<String> getType() {
		return type;
	}

	public static synchronized List<String> getNumber() {
		return number;
	}

	public static synchronized List<String> getDate() {
		return date;
	}

	public static synchronized int getCount() {
		return type.size();
	}

	public static synchronized void clearData() {
		type.clear();
		number.clear();
		date.clear();
	}
}
