/*
 * Handles "system/module/plugin/picture" with a fixed sequence of steps. It reads the "plugin"
 * parameter, loads the plugin's theme model through pluginBO, and asks DefaultModuleProfileHandler
 * for the logo name pair for this site, module and plugin name. If the file is missing, it has the
 * site's profile handler load the picture. It then builds the URI from the module web path and the
 * logo name and returns it wrapped in an IdentityDTO.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.PluginThemeBO;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultModuleProfileHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns the web path of a plugin's logo picture, loading the picture first if it does not exist yet.<br/>
 * 
 */
@Named("modulepluginlogopicture")
@XPortalDataService(description = "Module service")
@XPortalPageRequest(uri = "system/module/plugin/picture", inherit = true, result = "json-xstream")
public class PluginLogoDataservice extends DataServiceMarker {

    /** logger of this class **/
    private static final Logger logger = LoggerFactory.getLogger(PluginLogoDataservice.class);

    /**
     * Set by the injection container, and needed before service runs, because the plugin model is
     * loaded through it.
     */
    @Inject
    private PluginThemeBO pluginBO;

    /**
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(final AbstractBaseAction action,
            final Map<String, Object> model) throws WebOSBOException {
        String plugin = XParamUtils.getString("plugin", model);
        // A missing parameter and an unknown plugin both end in the same "Bad request!" exception,
        // and only the log tells them apart.
        if (!StringUtils.hasLength(plugin)) {
            logger.error("Plugin UUID is required!");
            throw new WebOSBOException("Bad request!");
        }
        PluginThemeModel plm = pluginBO.load(plugin);
        if (plm == null) {
            logger.error("Plugin {} is not found!", plugin);
            throw new WebOSBOException("Bad request!");
        }
        // Index 0 is used in all three later steps: the existence check, the picture load and the
        // returned URI. Index 1 is passed only to FileUtil.existed.
        String[] strValue = DefaultModuleProfileHandler.getLogoName(action.getSiteID(), plm.getModule(), plm.getName());

        // The picture is loaded only when the file is absent, so an existing logo is not reloaded.
        // The cast needs the site's profile handler to be a DefaultModuleProfileHandler, otherwise
        // it throws ClassCastException.
        if (!FileUtil.existed(strValue[1], strValue[0])) {
            ((DefaultModuleProfileHandler)ConfigureLoader.INSTANCE.ini().getSiteHandler().getProfileHandler())
                    .pictureLoad(action.getSiteID(), plm.getName(), strValue[0]);
        }

        // The URI is built the same way whether or not pictureLoad ran.
        return new ObjectWebDataservice(
                new IdentityDTO(PageUtil.uriBuilder(DefaultModuleProfileHandler.getModuleWebPath(action.getSiteID(), plm
                        .getModule()), strValue[0])));
    }
}
