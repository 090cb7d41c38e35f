package com.inet.xportal.protocol.sms.vht;

/**
 * Axis 1.x client stub of the "sms" service (port smsHttpSoap11Endpoint, namespace
 * http://core.ws.brandname.tuankiet.com, see SmsLocator). Each SmsPortType method goes out as a
 * SOAP 1.1 document/literal wrapped call named as the method, its parts named as the parameters.
 */
public class SmsSoap11BindingStub extends org.apache.axis.client.Stub implements SmsPortType {

    private static final String NS = "http://core.ws.brandname.tuankiet.com";

    public SmsSoap11BindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        super.cachedEndpoint = endpointURL;
    }

    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            java.util.Enumeration<Object> keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            return _call;
        } catch (java.lang.Throwable _t) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    private java.lang.Object invoke(java.lang.String operation, java.lang.String[] names, java.lang.Object[] values,
            javax.xml.namespace.QName returnType, java.lang.Class<?> returnClass) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        for (java.lang.String name : names) {
            _call.addParameter(new javax.xml.namespace.QName(NS, name), org.apache.axis.encoding.XMLType.XSD_STRING,
                    java.lang.String.class, javax.xml.rpc.ParameterMode.IN);
        }
        _call.setReturnType(returnType, returnClass);
        _call.setReturnQName(new javax.xml.namespace.QName(NS, "return"));
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("urn:" + operation);
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, java.lang.Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, java.lang.Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationStyle(org.apache.axis.constants.Style.WRAPPED);
        _call.setOperationUse(org.apache.axis.constants.Use.LITERAL);
        _call.setOperationName(new javax.xml.namespace.QName(NS, operation));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            java.lang.Object _resp = _call.invoke(values);
            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException) _resp;
            }
            extractAttachments(_call);
            return _resp == null ? null : org.apache.axis.utils.JavaUtils.convert(_resp, returnClass);
        } catch (org.apache.axis.AxisFault axisFaultException) {
            throw axisFaultException;
        }
    }

    private java.lang.Integer invokeInt(java.lang.String operation, java.lang.String[] names, java.lang.Object... values)
            throws java.rmi.RemoteException {
        return (java.lang.Integer) invoke(operation, names, values, org.apache.axis.encoding.XMLType.XSD_INT, java.lang.Integer.class);
    }

    private java.lang.String invokeString(java.lang.String operation, java.lang.String[] names, java.lang.Object... values)
            throws java.rmi.RemoteException {
        return (java.lang.String) invoke(operation, names, values, org.apache.axis.encoding.XMLType.XSD_STRING, java.lang.String.class);
    }

    private static java.lang.String[] names(java.lang.String... names) {
        return names;
    }

    public java.lang.Integer sendSms(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException {
        return invokeInt("sendSms", names("user", "pass", "phone", "brandName", "content"), user, pass, phone, brandName, content);
    }

    public java.lang.Integer sendSmsToListPhone(java.lang.String user, java.lang.String pass, java.lang.String listPhone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException {
        return invokeInt("sendSmsToListPhone", names("user", "pass", "listPhone", "brandName", "content"), user, pass, listPhone, brandName, content);
    }

    public java.lang.String getStatusPartner(java.lang.String user, java.lang.String pass, java.lang.String transID) throws java.rmi.RemoteException {
        return invokeString("getStatusPartner", names("user", "pass", "transID"), user, pass, transID);
    }

    public java.lang.Integer sendUni(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException {
        return invokeInt("sendUni", names("user", "pass", "phone", "brandName", "content"), user, pass, phone, brandName, content);
    }

    public java.lang.String getBrandNames(java.lang.String user, java.lang.String pass) throws java.rmi.RemoteException {
        return invokeString("getBrandNames", names("user", "pass"), user, pass);
    }

    public java.lang.Integer sendFlash(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content, java.lang.String msgType, java.lang.String scheduleTime, java.lang.String option) throws java.rmi.RemoteException {
        return invokeInt("sendFlash", names("user", "pass", "phone", "brandName", "content", "msgType", "scheduleTime", "option"), user, pass, phone, brandName, content, msgType, scheduleTime, option);
    }

    public java.lang.Integer getBalance(java.lang.String user, java.lang.String pass) throws java.rmi.RemoteException {
        return invokeInt("getBalance", names("user", "pass"), user, pass);
    }

    public java.lang.Integer sendSmsWap(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String wapUrl, java.lang.String brandName) throws java.rmi.RemoteException {
        return invokeInt("sendSmsWap", names("user", "pass", "phone", "wapUrl", "brandName"), user, pass, phone, wapUrl, brandName);
    }

    public java.lang.Integer createSender(java.lang.String user, java.lang.String pass, java.lang.String brandName) throws java.rmi.RemoteException {
        return invokeInt("createSender", names("user", "pass", "brandName"), user, pass, brandName);
    }

    public java.lang.Integer sendSmsFlash(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException {
        return invokeInt("sendSmsFlash", names("user", "pass", "phone", "brandName", "content"), user, pass, phone, brandName, content);
    }

    public java.lang.Integer send(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content, java.lang.String username, java.lang.String password, java.lang.String orgMsisdn) throws java.rmi.RemoteException {
        return invokeInt("send", names("user", "pass", "phone", "brandName", "content", "username", "password", "orgMsisdn"), user, pass, phone, brandName, content, username, password, orgMsisdn);
    }

    public java.lang.Integer sendSmsReport(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content, java.lang.String timeReport) throws java.rmi.RemoteException {
        return invokeInt("sendSmsReport", names("user", "pass", "phone", "brandName", "content", "timeReport"), user, pass, phone, brandName, content, timeReport);
    }
}
