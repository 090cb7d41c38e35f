/*
 * Handles the upload of a logo image for one stored plugin. It checks the plugin uuid parameter
 * and loads the plugin record. It then stores the first uploaded file as that plugin's logo for
 * the current site. Next it reloads the logo picture on this node by calling broadcast directly,
 * and sends the same UUIDMessage to the cluster so other nodes run broadcast as well. If the
 * action is not a FileUploadAction, no logo is stored. In every successful case the loaded plugin
 * record is returned.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.PluginThemeBO;
import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultModuleProfileHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a web data-service class.
 * <p>Class name: PluginLogoUpdateDataservice</p>
 * <p>Description: Plugin Icon upload service</p>
 */
@Named("modulepluginlogoupdate")
@XPortalDataService(roles = {"$firm_admin"}, description = "Module service")
@XPortalPageRequest(action = "com.inet.xportal.web.action.FileUploadAction", uri = "system/module/plugin/logoupdate", result = "json-xstream")
public class PluginLogoUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(PluginLogoUpdateDataservice.class);
    
    @Inject
    private PluginThemeBO pluginBO;
    
    @Inject
    private ResourceImageBO resourceBO;

    @SuppressWarnings("unchecked")
	@Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        // Get plugin
        String uuid = XParamUtils.getString("plugin", parameters);
        // A missing or empty uuid fails the request before any lookup, so pluginBO.load is never
        // called with an empty key.
        if (!StringUtils.hasLength(uuid)) {
            logger.error("Plugin UUID is required!");
            throw new WebOSBOException("Bad request!");
        }
        PluginThemeModel plugin = pluginBO.load(uuid);
        if (plugin == null) {
            logger.error("Plugin {} is not found!", uuid);
            throw new WebOSBOException("Bad request!");
        }
        
        if (action instanceof FileUploadAction) {
        	
        	FileUploadAction uploadAction = (FileUploadAction)action;
        	// Only the first uploaded file and its content type are used. Any further files in the
        	// same request are ignored.
        	if (CollectionUtils.isEmpty(uploadAction.getFileUpload())) {
        		logger.error("File is required");
                throw new WebOSBOException("Bad request!");
        	}
        	File file = uploadAction.getFileUpload().get(0);
        	String contentType = uploadAction.getFileType(0);
        	
        	// Save logo
        	String[] logo = DefaultModuleProfileHandler.getLogoName(action.getSiteID(), plugin.getModule(), plugin.getName()); 
        	// getLogoName is given only the site, module and plugin name. broadcast rebuilds the
        	// same array from the same three values, so the logo[0] stored here is the name that
        	// pictureLoad later reads.
        	resourceBO.addLogo(action.getSiteID(), plugin.getModule(), logo[1], logo[0], contentType, file);

            // The message carries only the plugin uuid and the site. Each receiver reloads the
            // plugin by uuid to get its module and name.
            UUIDMessage message = new UUIDMessage(plugin.getUuid(), action.getSiteID());
            // Reload local logo picture
            broadcast(message);
            // Notify cluster to load logo picture
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("modulepluginlogoupdate", PluginLogoUpdateDataservice.class, message));
        }
        
        return new ObjectWebDataservice(plugin);
    }

	@Override
	public void broadcast(Object message) {

		// Messages of any other type are ignored.
		if (message instanceof UUIDMessage) {
            UUIDMessage deleteMessage = (UUIDMessage)message;
            // If the plugin no longer loads on the receiving node, nothing is reloaded and no
            // error is raised.
            PluginThemeModel plugin = pluginBO.load(deleteMessage.getUuid());
            if (plugin != null) {
                // The profile handler comes from the loaded configuration's site handler. It is
                // cast to DefaultModuleProfileHandler because pictureLoad is called on that type.
                DefaultModuleProfileHandler handler = (DefaultModuleProfileHandler)((ConfigureLoader.INSTANCE).ini()).getSiteHandler().getProfileHandler();
                
            	String[] logo = DefaultModuleProfileHandler.getLogoName(deleteMessage.getSite(), plugin.getModule(), plugin.getName()); 
            	handler.pictureLoad(deleteMessage.getSite(), plugin.getModule(), logo[0]);
            }
        }
	}
}
