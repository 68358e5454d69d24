// Stand-in for the ksoap2-android library's org.ksoap2.SoapEnvelope (not served by the registries
// here): the SOAP 1.1 envelope with the public bodyOut/bodyIn fields the app assigns and reads.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the only version the app asks for. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The outgoing body element (a SoapObject). */
    public Object bodyOut;
    /** The parsed body element of the reply: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
