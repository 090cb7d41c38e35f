/*
 * Deletes a plugin package by id, refusing ids that are missing, unknown or currently published.
 * The deleted package's data is returned.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Removes an unpublished plugin
 *
 */
@Named("cmsdesignpluginremove")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/remove", transaction = true, result = "json-xstream")
public class CMSPluginRemoveDataservice extends DataServiceMarker
{
    private static final Logger logger = LoggerFactory.getLogger(CMSPluginRemoveDataservice.class);
    @Inject
    private CMSPackageBO packageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {

        String plugin = XParamUtils.getString("plugin", params);
        if (!StringUtils.hasLength(plugin))
        {
            logger.error("The plugin ID is required.");
            action.getViolation().add(new ViolationDTO("PLUGIN_ID", "PLUGIN_ID", 1, "PLUGIN_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The lookup goes through loadPlugin, the same call the inactivation service uses.
        CMSPackage pageContainer = packageBO.loadPlugin(plugin);
        if (pageContainer == null)
        {
            logger.error("The plugin {} is not found.", plugin);
            action.getViolation().add(new ViolationDTO("PLUGIN_ID", "PLUGIN_ID", 1, "PLUGIN_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        else if (StatusType.PUBLISHED.name().equalsIgnoreCase(pageContainer.getStatus()))
        {
            logger.error("The plugin {} is activated.", plugin);
            action.getViolation().add(new ViolationDTO("PLUGIN_ID", "PLUGIN_ID", 1, "PLUGIN_ACTIVATED"));
            throw new WebOSBOException("Bad request!");
        }

        // remove
        packageBO.remove(pageContainer);
        // The object loaded before removal is returned, so the response still shows what was
        // deleted.
        return new ObjectWebDataservice(pageContainer);
    }

}
