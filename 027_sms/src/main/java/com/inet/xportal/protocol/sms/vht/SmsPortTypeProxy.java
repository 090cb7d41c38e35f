/*
 * Wraps a SmsPortType stub obtained from a fresh SmsLocator and forwards each operation to it
 * unchanged. The stub is built in the constructor, and it is rebuilt on any later call that finds
 * it null. _endpoint is kept in step with the stub's endpoint-address property. A caller-given
 * endpoint is pushed onto the stub; otherwise, the stub's default address is read back into
 * _endpoint.
 */
package com.inet.xportal.protocol.sms.vht;

public class SmsPortTypeProxy implements SmsPortType {
  /**
   * Holds either the caller's override or the address read back from the stub after
   * initialization.
   */
  private String _endpoint = null;
  /**
   * Stays null until the locator returns a stub. Every operation checks it and retries
   * initialization first.
   */
  private SmsPortType smsPortType = null;
  
  public SmsPortTypeProxy() {
    _initSmsPortTypeProxy();
  }
  
  /**
   * The endpoint is applied as a stub property, and the locator's own default address is left
   * unchanged.
   */
  public SmsPortTypeProxy(String endpoint) {
    _endpoint = endpoint;
    _initSmsPortTypeProxy();
  }
  
  /**
   * Each call creates a new SmsLocator. A ServiceException is swallowed, and a null from the
   * locator on AxisFault also leaves smsPortType null.
   */
  private void _initSmsPortTypeProxy() {
    try {
      smsPortType = (new SmsLocator()).getsmsHttpSoap11Endpoint();
      if (smsPortType != null) {
        // Direction depends on whether an endpoint was supplied. With a non-null _endpoint, for
        // example from the String constructor, the stub is redirected to it; otherwise, _endpoint
        // takes the stub's current address.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)smsPortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)smsPortType)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * If no stub exists yet, the value is still stored. The next initialization sees a non-null
   * _endpoint and applies it then.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (smsPortType != null)
      ((javax.xml.rpc.Stub)smsPortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Exposes the underlying stub, building it first if needed.
   */
  public SmsPortType getSmsPortType() {
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType;
  }
  
  /**
   * Each operation below follows the same pattern: initialize if needed, then delegate with the
   * arguments in the same order.
   */
  public java.lang.Integer sendSms(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.sendSms(user, pass, phone, brandName, content);
  }
  
  public java.lang.Integer sendSmsToListPhone(java.lang.String user, java.lang.String pass, java.lang.String listPhone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.sendSmsToListPhone(user, pass, listPhone, brandName, content);
  }
  
  public java.lang.String getStatusPartner(java.lang.String user, java.lang.String pass, java.lang.String transID) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.getStatusPartner(user, pass, transID);
  }
  
  public java.lang.Integer sendUni(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.sendUni(user, pass, phone, brandName, content);
  }
  
  public java.lang.String getBrandNames(java.lang.String user, java.lang.String pass) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.getBrandNames(user, pass);
  }
  
  public java.lang.Integer sendFlash(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content, java.lang.String msgType, java.lang.String scheduleTime, java.lang.String option) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.sendFlash(user, pass, phone, brandName, content, msgType, scheduleTime, option);
  }
  
  public java.lang.Integer getBalance(java.lang.String user, java.lang.String pass) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.getBalance(user, pass);
  }
  
  /**
   * wapUrl comes before brandName here, unlike the other send operations.
   */
  public java.lang.Integer sendSmsWap(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String wapUrl, java.lang.String brandName) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.sendSmsWap(user, pass, phone, wapUrl, brandName);
  }
  
  public java.lang.Integer createSender(java.lang.String user, java.lang.String pass, java.lang.String brandName) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.createSender(user, pass, brandName);
  }
  
  public java.lang.Integer sendSmsFlash(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.sendSmsFlash(user, pass, phone, brandName, content);
  }
  
  public java.lang.Integer send(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content, java.lang.String username, java.lang.String password, java.lang.String orgMsisdn) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    // The second credential pair and orgMsisdn are forwarded unchanged to the stub.
    return smsPortType.send(user, pass, phone, brandName, content, username, password, orgMsisdn);
  }
  
  public java.lang.Integer sendSmsReport(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content, java.lang.String timeReport) throws java.rmi.RemoteException{
    if (smsPortType == null)
      _initSmsPortTypeProxy();
    return smsPortType.sendSmsReport(user, pass, phone, brandName, content, timeReport);
  }
  
  
}
