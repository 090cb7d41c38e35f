/*
 * Extends FirmRegister with a group name and material counts. The copying constructor takes each
 * listed register field from an existing FirmRegister and takes the group from a DeptGroup when
 * one is given.
 */
package com.inet.xportal.expressway.data;

import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.expressway.model.DeptGroup;

public class FirmData extends FirmRegister {

    private String group;
    private long totalMaterial;
    private long materialLevel2;
    private long materialLevel3;
    private long materialLevel4;


    /**
     * Copies nothing. group stays null and the material counts stay 0 until setters fill them.
     */
    public FirmData()   {

    }

    /**
     * reg is read through its getters directly, so it must not be null. dept may be null, which
     * leaves group null. The material counts are not copied and start at 0, and the endpoints
     * value is passed along as returned by getEndpoints.
     */
    public FirmData(FirmRegister reg, DeptGroup dept) {
        setUuid( reg.getUuid() );
        setOrganId( reg.getOrganId() );
        setOrganName( reg.getOrganName() );
        setOrganAdd( reg.getOrganAdd() );
        setOrganizationInCharge( reg.getOrganizationInCharge() );
        setCreated( reg.getCreated() );
        setApiKey( reg.getApiKey() );
        setSecret( reg.getSecret() );
        setWebsite( reg.getWebsite() );
        setTelephone( reg.getTelephone() );
        setEmail( reg.getEmail() );
        setFax( reg.getFax() );
        setEndpoints( reg.getEndpoints() );
        setLastUpdate( reg.getLastUpdate() );

        if( dept != null )  {
            setGroup( dept.getGroup() );
        }
    }


    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getTotalMaterial() {
        return totalMaterial;
    }

    public void setTotalMaterial(long totalMaterial) {
        this.totalMaterial = totalMaterial;
    }

    public long getMaterialLevel2() {
        return materialLevel2;
    }

    public void setMaterialLevel2(long materialLevel2) {
        this.materialLevel2 = materialLevel2;
    }

    public long getMaterialLevel3() {
        return materialLevel3;
    }

    public void setMaterialLevel3(long materialLevel3) {
        this.materialLevel3 = materialLevel3;
    }

    public long getMaterialLevel4() {
        return materialLevel4;
    }

    public void setMaterialLevel4(long materialLevel4) {
        this.materialLevel4 = materialLevel4;
    }

}
