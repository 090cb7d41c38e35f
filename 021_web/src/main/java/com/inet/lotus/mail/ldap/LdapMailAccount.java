/*
 * Holds the fields of one mail account as plain properties: text values, on/off flags and two
 * dates. Each has a getter and a setter that store and return values unchanged, with no checks.
 * Unset text and dates stay null and unset flags stay false, so a false flag cannot be told apart
 * from one never set. The quota and the amavis spam levels are kept as strings, so any number they
 * hold must be parsed by whatever uses them.
 */
package com.inet.lotus.mail.ldap;

import java.util.Date;

/**
 * A virtual mail box (phamm VirtualMailAccount): address, owner, quota, forwarding, transport and amavis settings.
 */
public class LdapMailAccount {

    /**
     * Nothing in this bean ties the address to userName, userCode or mailBox; each is set on its
     * own.
     */
    private String email;
    private String userName;
    private String userCode;
    private String fullName;
    private String lastName;
    private String password;
    private String secureTicket;
    private String forwardAddress;
    /**
     * Independent of forwardAddress: an address can be stored while forwarding is off, and nothing
     * here links the two.
     */
    private boolean forwardActive;
    private boolean accountActive;
    private boolean smtpAuth;
    private String vdHome;
    private String mailBox;
    /**
     * A string, so comparing two quotas needs parsing first; an empty or non-numeric value passes
     * through unchanged.
     */
    private String quota;
    private String otherTransport;
    /**
     * Both bypass flags are false until set.
     */
    private boolean amavisBypassSpamChecks;
    private boolean amavisBypassVirusChecks;
    /**
     * amavisSpamKillLevel, amavisSpamTag2Level and amavisSpamTagLevel are separate strings, and no
     * order between them is enforced here.
     */
    private String amavisSpamKillLevel;
    private String amavisSpamTag2Level;
    private String amavisSpamTagLevel;
    /**
     * Both dates are stored and returned as the very Date objects passed in, not copies, so
     * changing one afterwards changes this account.
     */
    private Date createDate;
    private Date lastChange;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecureTicket() {
        return secureTicket;
    }

    public void setSecureTicket(String secureTicket) {
        this.secureTicket = secureTicket;
    }

    public String getForwardAddress() {
        return forwardAddress;
    }

    public void setForwardAddress(String forwardAddress) {
        this.forwardAddress = forwardAddress;
    }

    public boolean isForwardActive() {
        return forwardActive;
    }

    public void setForwardActive(boolean forwardActive) {
        this.forwardActive = forwardActive;
    }

    public boolean isAccountActive() {
        return accountActive;
    }

    public void setAccountActive(boolean accountActive) {
        this.accountActive = accountActive;
    }

    public boolean isSmtpAuth() {
        return smtpAuth;
    }

    public void setSmtpAuth(boolean smtpAuth) {
        this.smtpAuth = smtpAuth;
    }

    public String getVdHome() {
        return vdHome;
    }

    public void setVdHome(String vdHome) {
        this.vdHome = vdHome;
    }

    public String getMailBox() {
        return mailBox;
    }

    public void setMailBox(String mailBox) {
        this.mailBox = mailBox;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getOtherTransport() {
        return otherTransport;
    }

    public void setOtherTransport(String otherTransport) {
        this.otherTransport = otherTransport;
    }

    public boolean isAmavisBypassSpamChecks() {
        return amavisBypassSpamChecks;
    }

    public void setAmavisBypassSpamChecks(boolean amavisBypassSpamChecks) {
        this.amavisBypassSpamChecks = amavisBypassSpamChecks;
    }

    public boolean isAmavisBypassVirusChecks() {
        return amavisBypassVirusChecks;
    }

    public void setAmavisBypassVirusChecks(boolean amavisBypassVirusChecks) {
        this.amavisBypassVirusChecks = amavisBypassVirusChecks;
    }

    public String getAmavisSpamKillLevel() {
        return amavisSpamKillLevel;
    }

    public void setAmavisSpamKillLevel(String amavisSpamKillLevel) {
        this.amavisSpamKillLevel = amavisSpamKillLevel;
    }

    public String getAmavisSpamTag2Level() {
        return amavisSpamTag2Level;
    }

    public void setAmavisSpamTag2Level(String amavisSpamTag2Level) {
        this.amavisSpamTag2Level = amavisSpamTag2Level;
    }

    public String getAmavisSpamTagLevel() {
        return amavisSpamTagLevel;
    }

    public void setAmavisSpamTagLevel(String amavisSpamTagLevel) {
        this.amavisSpamTagLevel = amavisSpamTagLevel;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastChange() {
        return lastChange;
    }

    public void setLastChange(Date lastChange) {
        this.lastChange = lastChange;
    }
}
