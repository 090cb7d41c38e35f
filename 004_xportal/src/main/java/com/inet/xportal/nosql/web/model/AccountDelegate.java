/*
 * Jackson-bound record of a delegation: the delegated user, the delegator, a time range from
 * timeFrom to timeEnd, and the roles passed on. Unknown JSON properties are ignored.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/**
 * A delegation of a user's roles to another user for a time.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AccountDelegate {

    private String uuid;
    private String prefix;
    private String username;
    private String delegator;
    /**
     * timeFrom and timeEnd are longs left at 0 until set; nothing here checks that timeFrom is not
     * after timeEnd.
     */
    private long timeFrom;
    private long timeEnd;
    /**
     * Starts as an empty list so roles can be added at once; getRoles returns this same list, not
     * a copy.
     */
    private List<String> roles = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix( String prefix ) {
        this.prefix = prefix;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername( String username ) {
        this.username = username;
    }

    public String getDelegator() {
        return delegator;
    }

    public void setDelegator( String delegator ) {
        this.delegator = delegator;
    }

    public long getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom( long timeFrom ) {
        this.timeFrom = timeFrom;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd( long timeEnd ) {
        this.timeEnd = timeEnd;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles( List<String> roles ) {
        this.roles = roles;
    }

}
