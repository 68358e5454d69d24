package com.mobile.chopstick.databackup.data;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory store of the contacts being backed up or restored: four parallel lists, one entry per
 * contact. Backup appends encrypted device records, restore appends the records parsed from a
 * backup file; clearData() empties it after each run.
 */
public class ContactData {

	private static List<String> name = new ArrayList<String>();
	private static List<String> mobileNumber = new ArrayList<String>();
	private static List<String> workNumber = new ArrayList<String>();
	private static List<String> homeNumber = new ArrayList<String>();

	/**
	 * Index i in each of the four lists is one contact. Empty numbers are stored exactly as the
	 * caller passes them.
	 */
	public static synchronized void setData(String nameStr, String mobile, String work, String home) {
		name.add(nameStr);
		mobileNumber.add(mobile);
		workNumber.add(work);
		homeNumber.add(home);
	}

	/**
	 * Returns the live list, not a copy. Later setData or clearData calls change what the caller
	 * holds.
	 */
	public static synchronized List<String> getName() {
		return name;
	}

	public static synchronized List<String> getMobileNumber() {
		return mobileNumber;
	}

	public static synchronized List<String> getWorkNumber() {
		return workNumber;
	}

	public static synchronized List<String> getHomeNumber() {
		return homeNumber;
	}

	public static synchronized int getCount() {
		return name.size();
	}

	/**
	 * Empties all four lists together, so the next run starts at count 0 with the lists still
	 * aligned.
	 */
	public static synchronized void clearData() {
		name.clear();
		mobileNumber.clear();
		workNumber.clear();
		homeNumber.clear();
	}
}
