/*
 * Maps three kinds of firm source into one FirmRegisterDTO, each overload passing an identifier,
 * organ id, name, address and phone in that order. The three-argument overload prefers firmw, then
 * firm, then site. The two-argument form passes null for firmw, so it picks firm over site.
 */
package com.inet.xportal.expressway.util;

import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;

/**
 * FirmRegister Information creater from all possible resource. 
 * - From site data information, existing firm information or online registered firm profile information.
 *
 */
public class FirmProfileUtils {

    public static FirmRegisterDTO loadFirmRegister(FirmRegister firm) {
        return new FirmRegisterDTO(firm.getUuid(),
                firm.getOrganId(), firm.getOrganName(), firm.getOrganAdd(), firm.getTelephone());
    }

    public static FirmRegisterDTO loadFirmRegister(FirmProfileModel firm) {
        return new FirmRegisterDTO(firm.getProfileID(),
                firm.getOrganiId(), firm.getName(), firm.getAddress1(), firm.getPhone());
    }

    public static FirmRegisterDTO loadFirmRegister(SiteDataModel site, FirmProfileModel firm, FirmRegister firmw) {
        if (firmw != null) {
            return loadFirmRegister(firmw);
        } else if (firm != null) {
            return loadFirmRegister(firm);
        } else {
            // Reached only when firmw and firm are both null; site is then dereferenced, so a null
            // site throws NullPointerException.
            return loadFirmRegister(site);
        }
    }

    public static FirmRegisterDTO loadFirmRegister(SiteDataModel site, FirmProfileModel firm) {
        return loadFirmRegister(site, firm, null);
    }

    public static FirmRegisterDTO loadFirmRegister(SiteDataModel site) {
        return new FirmRegisterDTO(site.getProfileID(),
                site.getOrganiId(), site.getName(), site.getAddress1(), site.getPhone());
    }
}
