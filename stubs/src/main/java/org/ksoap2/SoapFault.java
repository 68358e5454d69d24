// Stand-in for ksoap2's org.ksoap2.SoapFault: a SOAP Fault element of a reply, thrown or kept in
// bodyIn.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        // In this stub getMessage() is "faultcode: faultstring", while ksoap2's SoapFault gives
        // the faultstring alone.
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
