// Stand-in for APGetPort, the web-service client of the Viettel AP (mobile PKI) service (a plain stand-in, not the
// service: its contract, WSDL names and message layout, is not in the tree). The client reads the service's WSDL at
// the given address to make its port; here no port can be made: every call is refused, which VTToolkit treats as a
// failed request (no certificate, no signature).
package com.inet.xportal.protocol.signature.viettel.utils;

import com.inet.xportal.protocol.signature.viettel.apservice.APWs;

public class APGetPort {

    public static APWs getPort(String wsdlUrl) {
        throw new IllegalStateException("Refused: the Viettel AP web service at " + wsdlUrl + " can't be had here");
    }
}
