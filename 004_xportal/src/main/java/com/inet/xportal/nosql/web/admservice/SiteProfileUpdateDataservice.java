/*
 * Handles the site profile update for firm administrators. It reads the submitted SiteDataModel
 * from the action, loads the stored profile of the current site, and copies a fixed set of fields
 * from the submission onto that stored record. It then saves the record through SiteBO and returns
 * it as the JSON result. Because the loaded record is what gets written, any field not copied here
 * keeps its stored value.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "siteprofileupdate")
@XPortalDataService(description = "Site service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "system/siteprofile/update", transaction = true, result = "json-xstream")
public class SiteProfileUpdateDataservice extends DataServiceMarker {

    @Inject
    private SiteBO siteBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        SiteDataModel siteUpdate = action.getModel(SiteDataModel.class);
        // The target site comes from the action's site ID, not from anything in the submitted
        // model.
        SiteDataModel profile = siteBO.load(action.getSiteID());
        // Each copied field is overwritten exactly as submitted, so a null or empty value in the
        // request replaces the stored one; no field is checked first.
        profile.setOrganiId(siteUpdate.getOrganiId());
        profile.setProfileID(siteUpdate.getProfileID());
        profile.setAddress1(siteUpdate.getAddress1());
        profile.setAddress2(siteUpdate.getAddress2());
        profile.setBrief(siteUpdate.getBrief());
        profile.setCity(siteUpdate.getCity());
        profile.setCountry(siteUpdate.getCountry());
        profile.setDistrict(siteUpdate.getDistrict());
        profile.setEmail(siteUpdate.getEmail());
        profile.setFax(siteUpdate.getFax());
        profile.setIndustry(siteUpdate.getIndustry());
        profile.setLogo(siteUpdate.getLogo());
        profile.setName(siteUpdate.getName());
        profile.setPhone(siteUpdate.getPhone());
        profile.setSize(siteUpdate.getSize());
        profile.setState(siteUpdate.getState());
        profile.setWebsite(siteUpdate.getWebsite());
        // The record is saved under the uuid of the loaded record, so a uuid in the submitted
        // model has no effect.
        siteBO.update(profile.getUuid(), profile);
        return new ObjectWebDataservice(profile);
    }
}
