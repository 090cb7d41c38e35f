/*
 * Extends FirmProfileDTO with a firmRefCode string and a list of role names held in
 * eliminateRoles.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.data.FirmProfileDTO;

import java.util.ArrayList;
import java.util.List;

public class SubFirmProfile extends FirmProfileDTO {

    private String firmRefCode;

    /**
     * Starts empty, so roles can be added through the getter, which returns this same list; the
     * setter swaps in the caller's list.
     */
    private List<String> eliminateRoles = new ArrayList<>();

    public String getFirmRefCode() {
        return firmRefCode;
    }

    public void setFirmRefCode( String firmRefCode ) {
        this.firmRefCode = firmRefCode;
    }

    public List<String> getEliminateRoles() {
        return eliminateRoles;
    }

    public void setEliminateRoles( List<String> eliminateRoles ) {
        this.eliminateRoles = eliminateRoles;
    }

}
