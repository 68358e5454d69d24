package com.mobile.chopstick.databackup.adapter;

/**
 * One row of the backup and restore lists: title, summary line and icon resource id.
 */
public class DataItem {
	private String action;
	private String summary;
	/**
	 * A drawable resource id, passed straight to ImageView.setImageResource by DataAdapter.
	 */
	private int actionPic;

	public DataItem(String _action, String _summary, int _actionPic) {
		action = _action;
		summary = _summary;
		actionPic = _actionPic;
	}

	public String getAction() {
		return action;
	}

	public String getSummary() {
		return summary;
	}

	public int getActionPic() {
		return actionPic;
	}
}
