// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes bodyOut as a
// SOAP 1.1 request (one unqualified child per property, in order; null as i:null="true") and reads
// a reply into bodyIn with the XmlPullParser Android has (text element -> SoapPrimitive, element
// with children -> SoapObject, empty element -> SoapObject "anyType", nil/null -> null).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The reply's single value: the only child of the response element. Throws the fault when
     * the reply was one.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            all.add(body.getProperty(i));
        }
        return all;
    }

    /** The request document for bodyOut, UTF-8. */
    public byte[] createRequestData() {
        SoapObject op = (SoapObject) bodyOut;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        b.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        b.append("<v:Header /><v:Body>");
        b.append("<n0:").append(op.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                .append(escape(op.getNamespace())).append("\">");
        writeProperties(b, op);
        b.append("</n0:").append(op.getName()).append("></v:Body></v:Envelope>");
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void writeProperties(StringBuilder b, SoapObject o) {
        for (int i = 0; i < o.getPropertyCount(); i++) {
            String name = o.getPropertyName(i);
            Object value = o.getProperty(i);
            if (value == null) {
                b.append('<').append(name).append(" i:null=\"true\" />");
            } else if (value instanceof SoapObject) {
                // ksoap2's envelope also writes an i:type attribute naming a nested SoapObject's
                // namespace and name unless implicit types are set; this stub writes the child
                // element with no type attribute.
                b.append('<').append(name).append('>');
                writeProperties(b, (SoapObject) value);
                b.append("</").append(name).append('>');
            } else {
                // This stub types every non-null, non-SoapObject value as d:string. ksoap2's
                // envelope picks the type from the value's class, such as d:int for an Integer or
                // d:boolean for a Boolean.
                b.append('<').append(name).append(" i:type=\"d:string\">")
                        .append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** Reads a SOAP 1.1 reply document into bodyIn. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        // ksoap2's envelope parses from an XmlPullParser that the transport hands it. This stub
        // builds its own namespace-aware parser over the reply stream.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        p.nextTag();
        if (p.getEventType() == XmlPullParser.START_TAG && "Header".equals(p.getName())) {
            readValue(p);
            p.nextTag();
        }
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        p.nextTag();
        if (p.getEventType() == XmlPullParser.END_TAG) {
            bodyIn = null;
            return;
        }
        boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
        Object body = readValue(p);
        if (fault) {
            SoapObject f = body instanceof SoapObject ? (SoapObject) body : new SoapObject(ENV, "Fault");
            bodyIn = new SoapFault(text(f, "faultcode"), text(f, "faultstring"));
        } else if (body instanceof SoapObject) {
            bodyIn = body;
        } else {
            // A response element holding only text: keep it as an object with that one value.
            bodyIn = new SoapObject(p.getNamespace(), p.getName()).addProperty("return", body);
        }
    }

    private static String text(SoapObject o, String name) {
        for (int i = 0; i < o.getPropertyCount(); i++) {
            if (name.equals(o.getPropertyName(i))) {
                return String.valueOf(o.getProperty(i));
            }
        }
        return "";
    }

    /** Reads the element at the parser's START_TAG up to and including its END_TAG. */
    private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
        String ns = p.getNamespace();
        String name = p.getName();
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"))
                || "true".equals(p.getAttributeValue(XSI, "null"));
        StringBuilder text = new StringBuilder();
        SoapObject complex = null;
        while (true) {
            int event = p.next();
            if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.START_TAG) {
                if (complex == null) {
                    complex = new SoapObject(ns, name);
                }
                String child = p.getName();
                complex.addProperty(child, readValue(p));
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + name);
            }
        }
        if (nil) {
            return null;
        }
        if (complex != null) {
            return complex;
        }
        if (text.length() > 0) {
            return new SoapPrimitive(ns, name, text.toString());
        }
        return new SoapObject(XSD, "anyType");
    }
}
