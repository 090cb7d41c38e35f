package com.inet.xportal.protocol.signature.viettel.utils;

import com.inet.xportal.protocol.signature.viettel.apservice.APWs;

/**
 * Gives the port of the Viettel AP web service at a WSDL address. The service's contract (WSDL
 * names and message layout) is not part of this code, so no client for it is built here.
 */
public class APGetPort {

    public static APWs getPort(String wsdlUrl) {
        throw new UnsupportedOperationException("No client of the AP web service at " + wsdlUrl + " is available");
    }
}
