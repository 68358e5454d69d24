package com.mobile.chopstick.wapProxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpHost;

/**
 * <pre>
 * 非wap用户
 * CONNECT_Type: MOBILE  CONNECT_TYPENAME: ctnet
 * CONNECT_Type: MOBILE  CONNECT_TYPENAME: cmnet
 * CONNECT_Type: MOBILE  CONNECT_TYPENAME: uninet
 * 
 * wap用户
 * CONNECT_Type: MOBILE  CONNECT_TYPENAME: ctwap
 * CONNECT_Type: MOBILE  CONNECT_TYPENAME: cmwap
 * CONNECT_Type: MOBILE  CONNECT_TYPENAME: uniwap 
 * 
 * 将对wap用户进行使用wap网关作为代理的处理，此处包含了china net/wap 的ip及端口。
 * 对访问非wap网关的情况，proxy为null
 * </pre>
 * */
public class WapProxy {

	/** 当前连接的网络类型名称 **/
	private static String currentWapTypeName;
	/** wap类型字符串列表 **/
	private static String[] wapType = { "cmwap", "Uniwap", "ctwap", "3gwap" };
	/** 该类对象 **/
	private static WapProxy wapProxy = null;
	/**
	 * Assigned only in the constructor, so it keeps the Context of the first getInstance call;
	 * every static helper reads it and needs it set first.
	 */
	private static Context ctx = null;

	/**
	 * Lazy singleton: once an instance exists, later calls ignore their argument and return it
	 * unchanged.
	 */
	public static WapProxy getInstance(Context context) {
		if (wapProxy == null) {
			wapProxy = new WapProxy(context);
		}
		return wapProxy;
	}

	private WapProxy(Context contx) {
		ctx = contx;
	}

	/**
	 * 当前连接网络类型
	 */
	private static String getActiveNetworkType() {
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo() returns null when nothing is connected, which can also happen
		// right after isOnline() returned true; that counts as no type ("").
		NetworkInfo activeInfo = conn.getActiveNetworkInfo();
		return activeInfo == null ? "" : activeInfo.getTypeName();
	}

	/**
	 * <pre>
	 * 当前用户是否使用中国移动联通电信的wap网络接入
	 * 
	 * 中国移动：cmwap,10.0.0.172,80
	 * 中国联通：Uniwap,10.0.0.172,80
	 * 中国电信：ctwap,10.0.0.200,80
	 * 联通3gwap:3gwap
	 * 
	 * 如果使用的是电信的net接入，抑或wifi，将返回false
	 * </pre>
	 * */
	public boolean needWapProxy() {
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result = false;
		/** 连接正常 **/
		if (isOnline()) {
			/** 当前网络连接是移动数据(MOBILE) 类型 **/
			if (getActiveNetworkType().equalsIgnoreCase("MOBILE")) {
				NetworkInfo mobInfo = conn
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// The mobile NetworkInfo's extra info holds the access point name, such as
				// "cmwap"; it goes into a shared static field, so the last query to run decides
				// its value.
				currentWapTypeName = mobInfo.getExtraInfo();

				// Case-insensitive scan, so "CMWAP" or "uniwap" still match; a null name equals
				// nothing and leaves result false.
				for (int i = 0; i < wapType.length; i++) {
					if (wapType[i].equalsIgnoreCase(currentWapTypeName)) {
						result = true;
						break;
					}
				}
			} else {
				// Reached for any connected non-mobile type, and the method then returns false.
				System.out
						.println("Connected Network Type: Not Mobile(Maybe WiFi or Others)");
			}
		} else {
			System.out.println("Did't Connect NetWork");
		}
		return result;
	}

	/**
	 * <pre>
	 * 当前用户是否在使用中国联通的3gwap网络
	 * --------------------------------------------
	 * 联通3gwap:3gwap，10.0.0.172,80
	 * </pre>
	 * */
	public boolean is3Gwap() {
		boolean result = false;
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (isOnline()) {
			if (getActiveNetworkType().equalsIgnoreCase("MOBILE")) {
				NetworkInfo mobInfo = conn
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				currentWapTypeName = mobInfo.getExtraInfo();
				// Index 3 is the "3gwap" entry, so only that name gives true here; the other three
				// WAP names return false although needWapProxy accepts them.
				if (wapType[3].equalsIgnoreCase(currentWapTypeName)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 当前网络接入类型的Proxy(HTTP TYPE)
	 * 
	 * @return HTTP代理，非wap接入时为null
	 * <pre>
	 * 以中国移动为例：
  		String host = "10.0.0.172";
  		int port = 80;
  		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
  	</pre>	
	*/
	public Proxy getWapProxy() {
		Proxy proxy = null;
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (isOnline()) {
			if (getActiveNetworkType().equalsIgnoreCase("MOBILE")) {
				NetworkInfo mobInfo = conn
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				currentWapTypeName = mobInfo.getExtraInfo();

				// getProxy returns null for any name outside wapType, which is how a non-WAP
				// mobile link ends with no proxy.
				proxy = getProxy(currentWapTypeName);
			}
		}
		return proxy;
	}

	/**
	 * 当前网络接入类型的代理(HttpHost)，非wap接入时为null
	 */
	public HttpHost getNewWapProxy() {
		HttpHost proxy = null;
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (isOnline()) {
			if (getActiveNetworkType().equalsIgnoreCase("MOBILE")) {
				NetworkInfo mobInfo = conn
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				currentWapTypeName = mobInfo.getExtraInfo();

				// Same lookup as getWapProxy, but the result is an HttpHost for Apache HttpClient
				// instead of a java.net.Proxy.
				proxy = getNewProxy(currentWapTypeName);
			}
		}
		return proxy;
	}
	
	/**
	 * 获取代理地址字符串
	 * @return,example:http://10.0.0.172:80/
	 * */
	public String getNewWapProxyMethod2() {
		String proxyUrl = null;
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (isOnline()) {
			if (getActiveNetworkType().equalsIgnoreCase("MOBILE")) {
				NetworkInfo mobInfo = conn
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				currentWapTypeName = mobInfo.getExtraInfo();

				proxyUrl = getNewProxyMethod2(currentWapTypeName);
			}
		}
		return proxyUrl;
	}

	/**
	 * 判断当前是否有已连接的网络
	 */
	private static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// isConnected excludes networks that are reported but still connecting or already
		// disconnected.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Tests wapType in index order, and the first case-insensitive match picks the factory.
	 * getNewProxy and getNewProxyMethod2 use the same indices, so reordering wapType changes all
	 * three in the same way.
	 */
	private static Proxy getProxy(String currents) {
		if (wapType[0].equalsIgnoreCase(currents)) {
			return getChinaMobileWapProxy();
		} else if (wapType[1].equalsIgnoreCase(currents)) {
			return getChinaUnicomWapProxy();
		} else if (wapType[2].equalsIgnoreCase(currents)) {
			return getChinaTelecomWapProxy();
		} else if (wapType[3].equalsIgnoreCase(currents)) {
			return getChinaUnicom3GWapProxy();
		}
		return null;
	}
	
	private static HttpHost getNewProxy(String currents) {
		if (wapType[0].equalsIgnoreCase(currents)) {
			return getNewChinaMobileWapProxy();
		} else if (wapType[1].equalsIgnoreCase(currents)) {
			return getNewChinaUnicomWapProxy();
		} else if (wapType[2].equalsIgnoreCase(currents)) {
			return getNewChinaTelecomWapProxy();
		} else if (wapType[3].equalsIgnoreCase(currents)) {
			return getNewChinaUnicom3GWapProxy();
		}
		return null;
	}
	
	private static String getNewProxyMethod2(String currents) {
		if (wapType[0].equalsIgnoreCase(currents)) {
			return getNewChinaMobileWapProxyMethod2();
		} else if (wapType[1].equalsIgnoreCase(currents)) {
			return getNewChinaUnicomWapProxyMethod2();
		} else if (wapType[2].equalsIgnoreCase(currents)) {
			return getNewChinaTelecomWapProxyMethod2();
		} else if (wapType[3].equalsIgnoreCase(currents)) {
			return getNewChinaUnicom3GWapProxyMethod2();
		}
		return null;
	}

	/** 中国移动 **/
	private static Proxy getChinaMobileWapProxy() {
		// Builds a new Proxy on each call; the factories for wapType[0], [1] and [3] share this
		// host and port, and only the wapType[2] factory uses a different host.
		String host = "10.0.0.172";
		int port = 80;
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,
				port));
	}

	/** 中国联通 **/
	private static Proxy getChinaUnicomWapProxy() {
		String host = "10.0.0.172";
		int port = 80;
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,
				port));
	}

	/** 中国电信 **/
	private static Proxy getChinaTelecomWapProxy() {
		String host = "10.0.0.200";
		int port = 80;
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,
				port));
	}

	/** 中国联通3gwap **/
	private static Proxy getChinaUnicom3GWapProxy() {
		String host = "10.0.0.172";
		int port = 80;
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,
				port));
	}
	
	/** 中国移动 **/
	private static HttpHost getNewChinaMobileWapProxy() {
		String host = "10.0.0.172";
		int port = 80;
		// The two-argument HttpHost constructor leaves the scheme at its http default.
		return new HttpHost(host,port);
	}

	/** 中国联通 **/
	private static HttpHost getNewChinaUnicomWapProxy() {
		String host = "10.0.0.172";
		int port = 80;
		return new HttpHost(host,port);
	}

	/** 中国电信 **/
	private static HttpHost getNewChinaTelecomWapProxy() {
		// The only HttpHost factory with a different host, matching the Proxy and string factories
		// for wapType[2].
		String host = "10.0.0.200";
		int port = 80;
		return new HttpHost(host,port);
	}

	/** 中国联通3gwap **/
	private static HttpHost getNewChinaUnicom3GWapProxy() {
		String host = "10.0.0.172";
		int port = 80;
		return new HttpHost(host,port);
	}
	
	private static String getNewChinaMobileWapProxyMethod2() {
		String host = "10.0.0.172";
		int port = 80;
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(host).append(":").append(port).append("/");
		return sb.toString();
	}

	private static String getNewChinaUnicomWapProxyMethod2() {
		String host = "10.0.0.172";
		int port = 80;
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(host).append(":").append(port).append("/");
		return sb.toString();
	}

	private static String getNewChinaTelecomWapProxyMethod2() {
		// Same string layout as the other string factories, with the wapType[2] gateway host.
		String host = "10.0.0.200";
		int port = 80;
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(host).append(":").append(port).append("/");
		return sb.toString();
	}

	/**
	 * Its output is identical to the wapType[0] and wapType[1] string factories, since it uses the
	 * same host and port.
	 */
	private static String getNewChinaUnicom3GWapProxyMethod2() {
		String host = "10.0.0.172";
		int port = 80;
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(host).append(":").append(port).append("/");
		return sb.toString();
	}
}
