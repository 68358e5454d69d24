// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: POSTs a SOAP 1.1 envelope over
// HttpURLConnection and parses the reply into the envelope. Any transport error, a status other
// than 200 or a malformed reply is thrown.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final Proxy proxy;
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(null, url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this(null, url, timeout);
    }

    public HttpTransportSE(Proxy proxy, String url, int timeout) {
        this.proxy = proxy;
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] request = env.createRequestData();
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "ksoap2-standin");
            conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();
            int status = conn.getResponseCode();
            // ksoap2 still parses a reply sent with status 500, which is how SOAP faults usually
            // arrive, into a SoapFault. Here any status but 200, 500 included, becomes an
            // IOException.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream in = conn.getInputStream();
            try {
                env.parse(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
