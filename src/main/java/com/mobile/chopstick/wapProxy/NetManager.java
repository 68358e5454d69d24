package com.mobile.chopstick.wapProxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Tells which APN the phone is connected through, from what WapProxy reads: the name of the
 * active mobile network's APN and the carrier's WAP gateway for it.
 */
public class NetManager {

	private Context context;

	public NetManager(Context context) {
		this.context = context;
	}

	/**
	 * The APN of the connected mobile network with its proxy host (null for an APN without one),
	 * or null when the phone is offline, on Wi-Fi or the APN has no name.
	 */
	public ApnNode getDefaultAPN() {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = conn.getActiveNetworkInfo();
		// Only a mobile network has an APN, so Wi-Fi and other types give null even when
		// connected.
		if (active == null || !active.isConnected() || active.getType() != ConnectivityManager.TYPE_MOBILE) {
			return null;
		}
		// For a mobile network the extra info is the APN name. null means no APN.
		String apn = active.getExtraInfo();
		if (apn == null) {
			return null;
		}
		Proxy proxy = WapProxy.getInstance(context).getWapProxy();
		// getHostString returns the host as given, without a DNS lookup.
		String host = proxy == null ? null : ((InetSocketAddress) proxy.address()).getHostString();
		return new ApnNode(apn, host);
	}
}
