/*
 * Base for design services that act on a template or a plugin chosen by the template request
 * parameter. The final service method resolves that ID first as a template, then as a plugin,
 * loads the package named by the template's theme or the plugin's plugin field, and hands both to
 * the matching abstract overload. Each failure adds a violation with a reason code to the action
 * and throws, so subclasses only see a found item and its package.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.admservice.CMSThemeImportAbstraction;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPluginBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CMSTemplateAbstraction extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(CMSThemeImportAbstraction.class);

    @Inject
    protected CMSTemplateBO templateBO;

    @Inject
    protected CMSPluginBO pluginBO;

    @Inject
    private CMSPackageBO packageBO;

    protected abstract WebDataService service(CMSTemplate template, CMSPackage pkg, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

    protected abstract WebDataService service(CMSPlugin plugin, CMSPackage pkg, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

    /**
     * Subclasses cannot override this entry point; they implement the two typed overloads instead.
     */
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String templateID = XParamUtils.getString("template", params);
        if (!StringUtils.hasLength(templateID)) {
            logger.error("The template ID is required.");
            // The violation is recorded before throwing so the caller can read why the request
            // failed, here TEMPLATE_ID_MISSED.
            action.getViolation().add(new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        CMSTemplate template = (CMSTemplate) templateBO.load(templateID);
        if (template == null) {
            // The same ID is tried as a plugin only after no template matched, so a template wins
            // if both exist under one ID.
            CMSPlugin plugin = (CMSPlugin) pluginBO.load(templateID);

            if (plugin == null) {
                logger.error("The template {} is not found.", templateID);
                action.getViolation().add(new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }

            CMSPackage pkg = loadPackage(plugin.getPlugin(), action);

            return service(plugin, pkg, action, params);

        } else {
            CMSPackage pkg = loadPackage(template.getTheme(), action);
            return service(template, pkg, action, params);
        }
    }

    /**
     * Shared by both branches; a package name with no stored package is reported as
     * TEMPLATE_IS_LOCKED.
     */
    private CMSPackage loadPackage(String pkgName, AbstractBaseAction action) throws WebOSBOException {
        CMSPackage pkg = packageBO.loadByName(pkgName);
        if (pkg == null) {
            logger.error("The template {} is not supported for edit.", pkgName);
            action.getViolation().add(new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_IS_LOCKED"));
            throw new WebOSBOException("Bad request!");
        }
        return pkg;
    }
}
