package com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library;

/**
 * One recipient in a share picker: the name shown and the id acted on (a fan's mail or a
 * contact's phone number). Starts unchecked.
 */
public class SelectShareItem {
	/**
	 * The name and id never change after construction. Only the check flag is mutable.
	 */
	private final String showScreen;
	private final String trueId;
	private boolean check = false;

	public SelectShareItem(String showScreen, String trueId) {
		this.showScreen = showScreen;
		this.trueId = trueId;
	}

	public String getShowScreen() {
		return showScreen;
	}

	public String getTrueId() {
		return trueId;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
