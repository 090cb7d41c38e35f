package com.inet.xportal.service.web.model;

/**
 * A procedure of a firm's remote one-gate shown as one of the firm's forms.
 */
public class AdministrativeFormRemoteModel extends AdministrativeFormModel {

    private String eformUUID;
    private String agency;

    public AdministrativeFormRemoteModel(String uuid, String firmID, String name, String department, String industry,
            String eformUUID, String agency) {
        setUuid(uuid);
        setFirmID(firmID);
        setName(name);
        setDepartment(department);
        setIndustry(industry);
        this.eformUUID = eformUUID;
        this.agency = agency;
    }

    public String getEformUUID() {
        return eformUUID;
    }

    public String getAgency() {
        return agency;
    }
}
