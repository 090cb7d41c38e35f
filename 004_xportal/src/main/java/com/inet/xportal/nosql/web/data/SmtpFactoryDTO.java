/*
 * Serializable bean with SMTP settings: server, login account, password and a TLS port that
 * defaults to 587 unless set. Callers fill the fields and then call verify to check the minimum
 * settings before use.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;

import org.apache.shiro.util.StringUtils;

/**
 * SMTP settings.
 */
public class SmtpFactoryDTO implements Serializable {

    private static final long serialVersionUID = -2384852350488007712L;

    /**
     * the smtp resource
     */
    private String smtpServer;

    /**
     * username logging in
     */
    private String smtpAccount;

    /**
     * password logging in
     */
    private String smtpPassword;

    /**
     * TLS port
     */
    private int tlsPort = 587;


    public String getSmtpServer() {
        return smtpServer;
    }


    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }


    public String getSmtpAccount() {
        return smtpAccount;
    }


    public void setSmtpAccount(String smtpAccount) {
        this.smtpAccount = smtpAccount;
    }


    public String getSmtpPassword() {
        return smtpPassword;
    }


    public void setSmtpPassword(String smtpPassword) {
        this.smtpPassword = smtpPassword;
    }


    public int getTlsPort() {
        return tlsPort;
    }


    public void setTlsPort(int tlsPort) {
        this.tlsPort = tlsPort;
    }


    /**
     * Returns true only when both the account and the server are non-null and non-empty; the
     * password and the port are not checked, so a blank password still passes.
     */
    public boolean verify() {
        if (StringUtils.hasLength(this.smtpAccount)
                && StringUtils.hasLength(smtpServer)) {
            return true;
        }

        return false;
    }

}
