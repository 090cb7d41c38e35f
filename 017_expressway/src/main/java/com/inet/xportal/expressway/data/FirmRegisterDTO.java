/*
 * Fixed record of a firm profile: profile ID, organization ID, name, address and phone. All five
 * are set once in the constructor and exposed only through getters.
 */
package com.inet.xportal.expressway.data;

public class FirmRegisterDTO {

    private final String profileID;
    private final String organiId;

    private final String profileName;
    private final String profileAddress;
    private final String profilePhone;

    /**
     * No argument is checked, so any of them may be null, and the matching getter then returns
     * null.
     */
    public FirmRegisterDTO(String profileID, String organiId, String profileName, String profileAddress,
                           String profilePhone) {
        this.profileID = profileID;
        this.organiId = organiId;
        this.profileName = profileName;
        this.profileAddress = profileAddress;
        this.profilePhone = profilePhone;

    }

    public String getProfileID() {
        return profileID;
    }

    public String getOrganiId() {
        return organiId;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getProfileAddress() {
        return profileAddress;
    }

    public String getProfilePhone() {
        return profilePhone;
    }

}
