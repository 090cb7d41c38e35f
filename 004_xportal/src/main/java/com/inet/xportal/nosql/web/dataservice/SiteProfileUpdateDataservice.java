/*
 * Saves the profile fields an admin submits onto the stored record of the current site, makes sure
 * a firm record exists for the organisation id that site names, and refreshes the service context
 * keys. The stored site is loaded first, and only the listed fields are copied over from the form,
 * so every other stored field keeps its value. The save runs before the firm check, so a new firm
 * record is filled from the saved values. The response carries the updated site.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Bound as siteprofileupdate to the system/siteprofile/update request, declared for the
 * $firm_admin role, run in a transaction, with its result written as json-xstream.
 */
@Named("siteprofileupdate")
@XPortalDataService(roles = {"$firm_admin"}, description = "Site service")
@XPortalPageRequest(uri = "system/siteprofile/update", transaction = true, result = "json-xstream")
public class SiteProfileUpdateDataservice extends DataServiceMarker {

    @Inject
    private SiteBO siteBO;

    @Inject
    private ClientApplicationBO clientBO;

    @Inject
    private FirmInformationBO firmBO;

    @Override
    protected WebDataService service(AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        SiteDataModel siteFromForm = act.getModel(SiteDataModel.class);
        // The record to change is chosen by the action's site id, not by any id in the form, and
        // the update below uses that loaded record's uuid.
        SiteDataModel site = siteBO.load(act.getSiteID());
        // Organisation id and profile id are copied as submitted; an empty organisation id from
        // the form skips the firm check below.
        site.setOrganiId(siteFromForm.getOrganiId());
        site.setProfileID(siteFromForm.getProfileID());

        site.setAddress1(siteFromForm.getAddress1());
        site.setAddress2(siteFromForm.getAddress2());
        site.setBrief(siteFromForm.getBrief());
        site.setCity(siteFromForm.getCity());
        site.setCountry(siteFromForm.getCountry());
        site.setDistrict(siteFromForm.getDistrict());
        site.setEmail(siteFromForm.getEmail());
        site.setFax(siteFromForm.getFax());
        site.setIndustry(siteFromForm.getIndustry());
        site.setLogo(siteFromForm.getLogo());
        site.setName(siteFromForm.getName());
        site.setPhone(siteFromForm.getPhone());
        site.setSize(siteFromForm.getSize());
        site.setState(siteFromForm.getState());

        site.setWebsite(siteFromForm.getWebsite());
        siteBO.update(site.getUuid(), site);
        // The cloud management keeps a record of the organisation named here where it has none: the
        // organisation look-ups by id and by firm context read it. It is filled from the site, as each start
        // copies it back over the site (share domain, subdomain and account prefix included).
        if (StringUtils.hasLength(site.getOrganiId()) && firmBO.loadByOrganId(site.getOrganiId()) == null) {
            FirmInformation firm = new FirmInformation();
            firm.copy(site);
            // A new firm record gets a fresh unique token as its secret; an existing record is not
            // touched.
            firm.setSecret(StringUUID.uniqueToken());
            firmBO.add(firm);
        }
        // Runs on every save, whether or not a firm was added, passing the site's firm context,
        // cloud domain and organisation id, with the last two arguments null.
        ConfigureLoader.INSTANCE.ini().getServiceContext().updateKeys(site.getFirmContext(), site.getCloudDomain(), site.getOrganiId(), null, null);
        return new ObjectWebDataservice(site);
    }

}
