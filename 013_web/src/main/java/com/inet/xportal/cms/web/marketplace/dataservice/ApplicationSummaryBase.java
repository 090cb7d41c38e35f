/*
 * Works out which application summary a request refers to, for the data services that extend this
 * class and build their response from it. The lookup tries a published uuid first, then a
 * packageId, then a theme package name. It adds a violation for each missing key and clears those
 * violations once a later key is supplied. Any dead end, whether no key at all, an unknown theme
 * or no matching summary, raises WebOSBOException with a single violation describing it.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.marketplace.ApplicationSummaryAbstraction;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class ApplicationSummaryBase extends ApplicationSummaryAbstraction {

    @Inject
    private CMSPackageBO packageBO;

    /**
     * Keys are checked in order of precedence. With uuid="a" and packageId="b", only
     * loadByPublished("a") runs. With only theme="t", loadByName("t") supplies the package uuid,
     * and loadByPackage then uses it.
     */
    @Override
    protected ApplicationSummary  applicationLoad(CMSFirm cmsFirm, OrganizationDTO organizationDTO, AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        String id = XParamUtils.getString("uuid", prop);
        ApplicationSummary applicationSummary = null;
        // A missing uuid is recorded as a violation straight away, but that violation survives
        // only if every fallback key also fails.
        if (!StringUtils.hasLength(id)) {
            abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION_ID", "APPLICATION_ID", 1, "APPLICATION_ID_MISSED"));
            String packageId = XParamUtils.getString("packageId", prop);
            if (!StringUtils.hasLength(packageId)) {
                abstractBaseAction.getViolation().add(new ViolationDTO("PACKAGE_ID", "PACKAGE_ID", 2, "PACKAGE_ID_MISSED"));
                String themeName = XParamUtils.getString("theme", prop);
                if (!StringUtils.hasLength(themeName)) {
                    logger.error("Some field is required.");
                    abstractBaseAction.getViolation().add(new ViolationDTO("THEME_NAME", "THEME_NAME", 3, "THEME_NAME_MISSED"));
                    throw new WebOSBOException("Bad request!");
                }
                // The theme name is resolved to a package record, and that record's uuid stands in
                // for the absent packageId.
                CMSPackage cmsp = packageBO.loadByName(themeName);
                if (cmsp == null) {
                    // The earlier MISSED violations are dropped so that the client sees only
                    // THEME_PACKAGE_NOT_FOUND.
                    abstractBaseAction.getViolation().clear();
                    abstractBaseAction.getViolation().add(new ViolationDTO("THEME_PACKAGE", "THEME_PACKAGE", 1, "THEME_PACKAGE_NOT_FOUND"));
                    throw new WebOSBOException("Bad request!");
                }
                packageId = cmsp.getUuid();
            }
            applicationSummary = appBO.loadByPackage(packageId);
        } else {
            applicationSummary = appBO.loadByPublished(id);
        }
        // The MISSED violations from absent uuid or packageId are discarded here because a later
        // key was supplied. If the lookup found nothing, APPLICATION_NOT_FOUND becomes the only
        // violation.
        abstractBaseAction.getViolation().clear();
        if (applicationSummary == null) {
            logger.error("Application is not found.");
            abstractBaseAction.getViolation().clear();
            abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION_ID", "APPLICATION_ID", 1, "APPLICATION_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return applicationSummary;
    }
}
