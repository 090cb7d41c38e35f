/*
 * Applies rating data to an application summary and saves it, inside a transactional request. The
 * request path rates the summary resolved by the base loader, using values from the request
 * properties. The exposed rateApplication and rateTheme find the summary by package id or by theme
 * package name and hand the raw rate data to rateUpdate. On every path that finds a summary, it is
 * written back with appBO.update under its own uuid and returned.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.data.CMSSummaryType;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.util.TabBaseUtil;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("applicationsummaryupdaterate")
@XPortalPageRequest(uri = "application/summary/updaterate", inherit = true, result = "json-xstream", transaction = true)
@XPortalDataService(description = "Application service")
public class ApplicationSummaryURateDataservice extends ApplicationSummaryBase {

    @Override
    protected final WebDataService service(CMSFirm cmsFirm, OrganizationDTO organizationDTO, ApplicationSummary applicationSummary, AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        // The rating is applied before update so that the stored record includes it. The same
        // updated object is then returned.
        TabBaseUtil.UpdateRating(applicationSummary, abstractBaseAction, prop);
        appBO.update(applicationSummary.getUuid(), applicationSummary);
        return new ObjectWebDataservice(applicationSummary);
    }

    @ExposeAnnotation(everyone = true)
    public ApplicationSummary rateApplication(String packageId, String rateData) {
        // An unknown package id gives a null summary here, with no violation; rateUpdate handles
        // that case.
        ApplicationSummary summary = appBO.loadByPackage(packageId);
        logger.debug("found application {} with packageId {}", summary, packageId);
        return rateUpdate(summary, rateData);
    }
    
    @ExposeAnnotation(everyone = true)
    public ApplicationSummary rateTheme(String packageName, String rateData) {
        // The lookup is keyed by the THEME summary type together with the package name.
        ApplicationSummary summary = appBO.loadByPackage(CMSSummaryType.THEME.name(), packageName);
        logger.debug("found theme {} with packageName {}", summary, packageName);
        return rateUpdate(summary, rateData);
    }
    
    /**
     * A null summary stores nothing, and an empty ApplicationSummary is returned so that callers
     * never receive null.
     */
    public ApplicationSummary rateUpdate(ApplicationSummary applicationSummary, String rateData) {
        if (applicationSummary != null) {
            logger.debug("rateData is {}", rateData);
            TabBaseUtil.UpdateRating(applicationSummary, rateData);
            appBO.update(applicationSummary.getUuid(), applicationSummary);
        }
        return applicationSummary == null ? new ApplicationSummary() : applicationSummary;
    }
}
