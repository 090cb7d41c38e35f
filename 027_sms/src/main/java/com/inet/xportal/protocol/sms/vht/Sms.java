/*
 * Service interface for the SMS SOAP endpoint: it exposes the default endpoint address and obtains
 * a SmsPortType for that address or for a given URL.
 */
package com.inet.xportal.protocol.sms.vht;

public interface Sms extends javax.xml.rpc.Service {
    public java.lang.String getsmsHttpSoap11EndpointAddress();

    public SmsPortType getsmsHttpSoap11Endpoint() throws javax.xml.rpc.ServiceException;

    public SmsPortType getsmsHttpSoap11Endpoint(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
