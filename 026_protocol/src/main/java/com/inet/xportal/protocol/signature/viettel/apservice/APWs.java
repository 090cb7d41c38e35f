package com.inet.xportal.protocol.signature.viettel.apservice;

/**
 * The port of the Viettel AP web service: the certificate query and the signature request.
 */
public interface APWs {

    TransactionInfo certificateQuery(TransactionInfo request);

    TransactionInfo signature(TransactionInfo request);
}
