/*
 * Holds a firm's settings and its list of ServiceDTO entries. serviceDTO searches that list by
 * application name; every other method just reads or writes one field.
 */
package com.inet.xportal.sphere.model;

import com.inet.xportal.sphere.data.ServiceDTO;
import java.util.ArrayList;
import java.util.List;

public class CMSFirm {

    private String uuid;
    private String prefix;
    private String owner;
    private String brief;
    private String theme;
    private boolean firmType;
    private boolean enabled;
    /**
     * waitingNo defaults to 0.
     */
    private int waitingNo;
    /**
     * Starts as an empty list. setApplication may replace it with null, and serviceDTO handles
     * that by returning null.
     */
    private List<ServiceDTO> application = new ArrayList<ServiceDTO>();

    /**
     * The service entry of the given application, or null when the firm has none for it.
     */
    public ServiceDTO serviceDTO(String app) {
        // A null list or a null app returns null at once, without scanning.
        if (application != null && app != null) {
            // Scans in list order and returns the first match, so with duplicates the earliest
            // entry wins. For example, entries for "a", "b", "a" and app "a" return the entry at
            // index 0.
            for (ServiceDTO dto : application) {
                // equals is called on the argument, so an entry whose application is null never
                // matches. A null element in the list would throw NullPointerException here.
                if (app.equals(dto.getApplication())) {
                    return dto;
                }
            }
        }
        return null;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public boolean isFirmType() {
        return firmType;
    }

    public void setFirmType(boolean firmType) {
        this.firmType = firmType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getWaitingNo() {
        return waitingNo;
    }

    public void setWaitingNo(int waitingNo) {
        this.waitingNo = waitingNo;
    }

    public List<ServiceDTO> getApplication() {
        return application;
    }

    public void setApplication(List<ServiceDTO> application) {
        this.application = application;
    }
}
