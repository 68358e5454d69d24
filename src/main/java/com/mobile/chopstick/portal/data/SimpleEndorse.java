package com.mobile.chopstick.portal.data;

/**
 * One recent activity: a user endorsed (endorseFlag true) or commented on (false) a resource.
 */
public class SimpleEndorse {

	private String resourceName;
	private String endorse;
	private String userName;
	private boolean endorseFlag;

	/**
	 * All four values are fixed here, and endorseFlag decides whether the row reads as an
	 * endorsement or a comment.
	 */
	public SimpleEndorse(String resourceName, String endorse, String userName, boolean endorseFlag) {
		this.resourceName = resourceName;
		this.endorse = endorse;
		this.userName = userName;
		this.endorseFlag = endorseFlag;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getEndorse() {
		return endorse;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isEndorseFlag() {
		return endorseFlag;
	}
}
