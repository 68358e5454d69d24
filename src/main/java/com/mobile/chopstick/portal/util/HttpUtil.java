package com.mobile.chopstick.portal.util;

import android.content.Context;

import com.mobile.chopstick.R;
import com.mobile.chopstick.wapProxy.WapProxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.ksoap2.transport.HttpTransportSE;

/**
 * Connections to the portal server. The SOAP endpoint is R.string.wsurl. On a carrier WAP access
 * point (WapProxy.needWapProxy) connections go through the carrier's proxy; otherwise directly.
 */
public class HttpUtil {
    /** Connect and read timeout in milliseconds. */
    public static int defaultTimeout = 20000;

    /** The application context of the last SOAP call, for the WAP check of plain connections. */
    private static Context appContext;

    /**
     * The transport for one SOAP call to the portal service.
     */
    public static HttpTransportSE getHttpTransportSE(Context context) {
        // Kept so that later plain connections, which are given no context, can still check for
        // the WAP proxy.
        appContext = context.getApplicationContext();
        return new HttpTransportSE(getProxy(context), context.getString(R.string.wsurl), defaultTimeout);
    }

    /**
     * An unopened connection to the url with the given timeout, or null when the url is not
     * usable.
     */
    public static HttpURLConnection getHttpURLConnection(String url, int timeout) {
        try {
            // Before any SOAP call appContext is null, so the connection goes direct.
            Proxy proxy = getProxy(appContext);
            URL u = new URL(url);
            // openConnection does not connect; the caller's first request does. A malformed URL is
            // an IOException here and gives null.
            HttpURLConnection conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            return conn;
        } catch (IOException e) {
            DebugLog.e("HttpUtil: " + e);
            return null;
        }
    }

    /** The carrier's WAP proxy when the active network needs one, else null. */
    private static Proxy getProxy(Context context) {
        // No context means no WAP check, so the connection is direct.
        if (context == null) {
            return null;
        }
        WapProxy wapProxy = WapProxy.getInstance(context.getApplicationContext());
        try {
            return wapProxy.needWapProxy() ? wapProxy.getWapProxy() : null;
        } catch (RuntimeException e) {
            // The network could not be told apart (no type or APN name): it is no WAP access point.
            return null;
        }
    }
}
