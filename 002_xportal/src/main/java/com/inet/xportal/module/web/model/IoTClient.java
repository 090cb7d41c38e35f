/*
 * Groups the settings of one client as a mutable bean: identity and key strings, a status and rule
 * expression, a process host, the vertxHost, vertxPrefix and vertxPort endpoint, an optional
 * position, a quota, an encrypt flag and three lists. Each accessor reads or replaces one field
 * without validation. The three lists start empty rather than null, so a freshly built object can
 * be iterated or appended to at once, though the setters can still put null back.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.IoTDevice;
import java.util.ArrayList;
import java.util.List;

/**
 * An IoT client of a firm: its keys, devices, members to notify and the hosts serving it.
 */
public class IoTClient {

    private String uuid;
    private String clientId;
    private String organId;
    private String firmPrefix;
    private String apikey;
    private String secret;
    private String tokenID;
    private String status;
    private String ruleExpr;
    private String processHost;
    private String vertxHost;
    private String vertxPrefix;
    /**
     * Boxed Integer, so an unset port reads as null rather than 0; unboxing it into an int without
     * a null check throws NullPointerException.
     */
    private Integer vertxPort;
    /**
     * latitude and longitude are boxed Float for the same reason: null marks a position that was
     * never set, which a primitive field could not tell apart from a real coordinate of 0.0.
     */
    private Float latitude;
    private Float longitude;
    /**
     * Primitive int, so an unset quota reads as 0, never null.
     */
    private int quota;
    /**
     * Defaults to false until setEncrypt(true) is called.
     */
    private boolean encrypt;
    /**
     * Starts as an empty ArrayList, and getDevices returns this same list, so adding to the
     * returned list changes the client directly.
     */
    private List<IoTDevice> devices = new ArrayList<IoTDevice>();
    private List<String> members = new ArrayList<String>();
    private List<String> hostAddress = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getFirmPrefix() {
        return firmPrefix;
    }

    public void setFirmPrefix(String firmPrefix) {
        this.firmPrefix = firmPrefix;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRuleExpr() {
        return ruleExpr;
    }

    public void setRuleExpr(String ruleExpr) {
        this.ruleExpr = ruleExpr;
    }

    public String getProcessHost() {
        return processHost;
    }

    public void setProcessHost(String processHost) {
        this.processHost = processHost;
    }

    public String getVertxHost() {
        return vertxHost;
    }

    public void setVertxHost(String vertxHost) {
        this.vertxHost = vertxHost;
    }

    public String getVertxPrefix() {
        return vertxPrefix;
    }

    public void setVertxPrefix(String vertxPrefix) {
        this.vertxPrefix = vertxPrefix;
    }

    public Integer getVertxPort() {
        return vertxPort;
    }

    public void setVertxPort(Integer vertxPort) {
        this.vertxPort = vertxPort;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public List<IoTDevice> getDevices() {
        return devices;
    }

    /**
     * Replaces the list reference as given, with no copy and no null check, so passing null undoes
     * the empty default.
     */
    public void setDevices(List<IoTDevice> devices) {
        this.devices = devices;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public List<String> getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(List<String> hostAddress) {
        this.hostAddress = hostAddress;
    }

}
