/*
 * Shared base for the calendar report template services. Its final service resolves the site and
 * the caller's organization from the "orgid" parameter. It then loads the target template through
 * the overridable loadReportTemplate and passes site, organization and template to the abstract
 * service each subclass implements. The template store is the injected CaltmplReportBO, and
 * templates are tied to the current site and the "CALENDAR-REPORT" application.
 */
package com.inet.xportal.calbuilder.subadmservice;

import com.inet.xportal.calbuilder.bo.CaltmplReportBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.module.web.plugin.PluginFirmUtilBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.bo.ReportTemplateAbstraction;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.report.tmplservice.ReportAbstractionDataservice;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class CalTemplateAbstraction extends
        ReportAbstractionDataservice<ObjectDocument> {

    @Inject
    protected CaltmplReportBO reportBO;
    @Inject
    private PluginFirmUtilBO utilBO;

    @Override
    protected ReportTemplateAbstraction<ObjectDocument> getTemplateBO() {
        return reportBO;
    }

    @Override
    protected final String reportSiteID(AbstractBaseAction action,
            Map<String, Object> request) {
        return action.getSiteID();
    }

    /**
     * Default template, used for new records: the request model with module set to the
     * organization ID, so templates are scoped per organization, plus the current site and the
     * fixed application.
     */
    protected ReportTemplate loadReportTemplate(FirmProfileDTO org,
            AbstractBaseAction action, Map<String, Object> request)
            throws WebOSBOException {
        ReportTemplate source = action.getModel(ReportTemplate.class);
        source.setModule(org.getOrganiId());
        source.setSite(action.getSiteID());
        source.setApplication("CALENDAR-REPORT");
        return source;
    }

    /**
     * Looks up the default name for a report type; a type not in the table yields null, which
     * callers then pass on as the template name.
     */
    protected String getReportName(String rsType) {
        return CaltmplReportBO.reports.get(rsType);
    }

    @Override
    protected final WebDataService service(AbstractBaseAction action,
            Map<String, Object> request) throws WebOSBOException {
        SiteDataModel site = WebContext.INSTANCE.cache()
                .getBean(SiteBO.class).load(action.getSiteID());


        String oID = XParamUtils.getString("orgid", request);
        logger.debug("Load subfirm of {} with orgID : {}", action.getFirmPrefix(), oID);

        // The profile is resolved from the firm prefix, the current principal and the requested
        // ID; null means no organization was found for that combination.
        SubFirmProfile org = utilBO.loadSubFirmProfile(action.getFirmPrefix(),
                SecurityUtil.getPrincipal(), oID);

        // A null organization is an error when an ID was sent, or when no ID was sent on any
        // context other than the main web context; only the main context may proceed without one.
        if (org == null) {
            if (StringUtils.hasLength(oID)) {
                logger.error("Organization {} is not found!", oID);
                action.getViolation().add(
                        new ViolationDTO("ORGANIZATION_ID",
                                "ORGANIZATION_ID", 1,
                                "ORGANIZATION_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            } else {
                if (!WebContext.INSTANCE.cache().getWebContext()
                        .equals(action.getFirmPrefix())) {
                    logger.error("Organization ID is required!");

                    action.getViolation().add(
                            new ViolationDTO("ORGANIZATION_ID",
                                    "ORGANIZATION_ID", 1,
                                    "ORGANIZATION_ID_MISSED"));
                    throw new WebOSBOException("Bad request!");
                }
            }
        }
        // In that main-context case org stays null, the site takes its place when loading the
        // template, and subclasses receive a null org.
        return service(site, org, org == null ? this.loadReportTemplate(site, action, request)
                : this.loadReportTemplate(org, action, request), action, request);
    }

    protected abstract WebDataService service(SiteDataModel site,
            FirmProfileDTO org, ReportTemplate tm, AbstractBaseAction action,
            Map<String, Object> request) throws WebOSBOException;
}
