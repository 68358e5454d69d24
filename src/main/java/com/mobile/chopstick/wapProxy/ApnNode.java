package com.mobile.chopstick.wapProxy;

/**
 * One APN: its name (for example "ctwap") and the host of its HTTP proxy, null when it has none.
 */
public class ApnNode {

	/**
	 * Both values are fixed at construction.
	 */
	private String apn;
	private String proxy;

	public ApnNode(String apn, String proxy) {
		this.apn = apn;
		this.proxy = proxy;
	}

	public String getApn() {
		return apn;
	}

	public String getProxy() {
		return proxy;
	}
}
