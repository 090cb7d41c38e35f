/*
 * Locates the SMS SOAP service and builds SmsSoap11BindingStub instances bound to this locator. It
 * keeps a mutable endpoint address and port name in fields. Each stub request reads both fields at
 * that moment, so a change only affects stubs built afterwards. getsmsHttpSoap11Endpoint turns the
 * address into a URL and delegates to the URL overload. The getPort overloads route requests by
 * interface or by port name to the same stub construction. setEndpointAddress accepts only the
 * single known port name.
 */
package com.inet.xportal.protocol.sms.vht;

public class SmsLocator extends org.apache.axis.client.Service implements Sms {

	private static final long serialVersionUID = 6800109740426928767L;

	public SmsLocator() {
    }


    public SmsLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public SmsLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for smsHttpSoap11Endpoint
    private java.lang.String smsHttpSoap11Endpoint_address = "http://bc.vht.com.vn:80/vht/services/sms.smsHttpSoap11Endpoint/";

    public java.lang.String getsmsHttpSoap11EndpointAddress() {
        return smsHttpSoap11Endpoint_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String smsHttpSoap11EndpointWSDDServiceName = "smsHttpSoap11Endpoint";

    public java.lang.String getsmsHttpSoap11EndpointWSDDServiceName() {
        return smsHttpSoap11EndpointWSDDServiceName;
    }

    /**
     * Only stubs created after this call carry the new port name.
     */
    public void setsmsHttpSoap11EndpointWSDDServiceName(java.lang.String name) {
        smsHttpSoap11EndpointWSDDServiceName = name;
    }

    /**
     * A malformed address is wrapped in ServiceException, so a bad value stored through the setter
     * surfaces here rather than when it was set.
     */
    public SmsPortType getsmsHttpSoap11Endpoint() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(smsHttpSoap11Endpoint_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getsmsHttpSoap11Endpoint(endpoint);
    }

    /**
     * Returns null instead of throwing when the stub constructor raises AxisFault. Callers such as
     * SmsPortTypeProxy must therefore check the result for null.
     */
    public SmsPortType getsmsHttpSoap11Endpoint(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            SmsSoap11BindingStub _stub = new SmsSoap11BindingStub(portAddress, this);
            _stub.setPortName(getsmsHttpSoap11EndpointWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setsmsHttpSoap11EndpointEndpointAddress(java.lang.String address) {
        smsHttpSoap11Endpoint_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Any Throwable from the check or the stub construction, including MalformedURLException
        // from the stored address, is rethrown as ServiceException.
        try {
            // True only for SmsPortType itself or a subtype of it. A null argument makes this call
            // throw, and the catch below wraps that.
            if (SmsPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                SmsSoap11BindingStub _stub = new SmsSoap11BindingStub(new java.net.URL(smsHttpSoap11Endpoint_address), this);
                _stub.setPortName(getsmsHttpSoap11EndpointWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached when the interface is neither SmsPortType nor a subtype of it.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name falls back to lookup by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace is ignored. For example, a QName with
        // any namespace and local part smsHttpSoap11Endpoint takes this branch.
        if ("smsHttpSoap11Endpoint".equals(inputPortName)) {
            return getsmsHttpSoap11Endpoint();
        }
        else  {
            // For any other name, the stub comes from the interface lookup and then takes the
            // caller's QName as its port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://core.ws.brandname.tuankiet.com", "sms");
    }

    /**
     * Built lazily by getPorts and then reused. It holds exactly one port QName.
     */
    private java.util.HashSet<javax.xml.namespace.QName> ports = null;

    public java.util.Iterator<javax.xml.namespace.QName> getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet<javax.xml.namespace.QName>();
            ports.add(new javax.xml.namespace.QName("http://core.ws.brandname.tuankiet.com", "smsHttpSoap11Endpoint"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Requires an exact match on the port's local name. Any other name throws, and no address
        // is changed.
        if ("smsHttpSoap11Endpoint".equals(portName)) {
            setsmsHttpSoap11EndpointEndpointAddress(address);
        }
        else
         { // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part of the QName is used. The namespace does not affect the match.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
