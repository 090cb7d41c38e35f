/*
 * Declares the remote operations of the SMS SOAP service. Every operation takes the account user
 * and pass as its first two arguments and may throw RemoteException. Most operations return an
 * Integer result, while getStatusPartner and getBrandNames return a String.
 */
package com.inet.xportal.protocol.sms.vht;

public interface SmsPortType extends java.rmi.Remote {
    public java.lang.Integer sendSms(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException;
    /**
     * listPhone is one String rather than a collection. VHTProvider passes the caller's
     * comma-separated mobile value here unchanged.
     */
    public java.lang.Integer sendSmsToListPhone(java.lang.String user, java.lang.String pass, java.lang.String listPhone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException;
    /**
     * Looks up by a transaction id given as a String, not by phone number.
     */
    public java.lang.String getStatusPartner(java.lang.String user, java.lang.String pass, java.lang.String transID) throws java.rmi.RemoteException;
    public java.lang.Integer sendUni(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException;
    public java.lang.String getBrandNames(java.lang.String user, java.lang.String pass) throws java.rmi.RemoteException;
    public java.lang.Integer sendFlash(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content, java.lang.String msgType, java.lang.String scheduleTime, java.lang.String option) throws java.rmi.RemoteException;
    public java.lang.Integer getBalance(java.lang.String user, java.lang.String pass) throws java.rmi.RemoteException;
    public java.lang.Integer sendSmsWap(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String wapUrl, java.lang.String brandName) throws java.rmi.RemoteException;
    public java.lang.Integer createSender(java.lang.String user, java.lang.String pass, java.lang.String brandName) throws java.rmi.RemoteException;
    public java.lang.Integer sendSmsFlash(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content) throws java.rmi.RemoteException;
    /**
     * Takes a second username/password pair and an orgMsisdn in addition to the leading user and
     * pass.
     */
    public java.lang.Integer send(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content, java.lang.String username, java.lang.String password, java.lang.String orgMsisdn) throws java.rmi.RemoteException;
    /**
     * Like sendSms, but also takes a timeReport string.
     */
    public java.lang.Integer sendSmsReport(java.lang.String user, java.lang.String pass, java.lang.String phone, java.lang.String brandName, java.lang.String content, java.lang.String timeReport) throws java.rmi.RemoteException;
}
