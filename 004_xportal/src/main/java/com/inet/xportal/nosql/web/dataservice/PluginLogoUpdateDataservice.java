/*
 * Updates the logo image of a stored plugin and makes every cluster node reload it. service checks
 * the plugin parameter and loads the plugin record through pluginBO. For an upload request it
 * stores the first uploaded file as the logo through resourceBO. It then hands a UUIDMessage with
 * the plugin UUID and site to its own broadcast and to the cluster broadcaster, and broadcast
 * reloads the picture through the site's module profile handler. The loaded plugin model is the
 * response.
 */
package com.inet.xportal.nosql.web.dataservice;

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

@Named("modulepluginlogoupdate")
@XPortalPageRequest(uri = "system/module/plugin/logoupdate", action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
@XPortalDataService(roles = {"$firm_admin"}, description = "Module service")
public class PluginLogoUpdateDataservice extends DataServiceMarker
    implements BroadcastInvoke
{
    private static final Logger logger = LoggerFactory.getLogger(PluginLogoUpdateDataservice.class);
    
    @Inject
    private PluginThemeBO pluginBO;
    @Inject
    private ResourceImageBO resourceBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        // A missing or empty plugin UUID fails the request before any lookup is made.
        String plugin = XParamUtils.getString("plugin", params);
        if (!StringUtils.hasLength(plugin))
        {
            logger.error("Plugin UUID is required!");
            throw new WebOSBOException("Bad request!");
        }
        PluginThemeModel model = pluginBO.load(plugin);
        if (model == null)
        {
            logger.error("Plugin {} is not found!", plugin);
            throw new WebOSBOException("Bad request!");
        }
        // When the action is not a FileUploadAction, the upload and broadcasts are skipped and
        // only the plugin model is returned.
        if (action instanceof FileUploadAction)
        {
            FileUploadAction uploadAction = (FileUploadAction) action;
            if (CollectionUtils.isEmpty(uploadAction.getFileUpload()))
            {
                logger.error("File is required");
                throw new WebOSBOException("Bad request!");
            }
            // Only the first uploaded file and its type are used; any further files are ignored.
            File fileData = uploadAction.getFileUpload().get(0);
            String fileType = uploadAction.getFileType(0);
            // The logo name parts come only from the site, module and plugin name, so broadcast
            // can compute the same values again on each node. addLogo takes element 1 before
            // element 0.
            String[] logoName = DefaultModuleProfileHandler.getLogoName(action.getSiteID(), model.getModule(), model.getName());
            resourceBO.addLogo(action.getSiteID(), model.getModule(), logoName[1], logoName[0], fileType, fileData);
            UUIDMessage msg = new UUIDMessage(model.getUuid(), action.getSiteID());
            // The local call runs the reload on this node; the cluster message, sent under this
            // bean's name, carries the same message to the other nodes.
            broadcast(msg);
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("modulepluginlogoupdate", PluginLogoUpdateDataservice.class, msg));
        }
        return new ObjectWebDataservice(model);
    }
    
    @Override
    public void broadcast(Object message)
    {
        // Messages of any other type are ignored.
        if (message instanceof UUIDMessage)
        {
            UUIDMessage msg = (UUIDMessage) message;
            // The plugin is loaded again by UUID, so a plugin removed before the message arrives
            // is skipped.
            PluginThemeModel model = pluginBO.load(msg.getUuid());
            if (model != null)
            {
                // The cast requires the configured profile handler to be a
                // DefaultModuleProfileHandler; pictureLoad gets element 0 of the logo name for the
                // message's site and module.
                DefaultModuleProfileHandler handler = (DefaultModuleProfileHandler) ConfigureLoader.INSTANCE.ini().getSiteHandler().getProfileHandler();
                String[] logoName = DefaultModuleProfileHandler.getLogoName(msg.getSite(), model.getModule(), model.getName());
                handler.pictureLoad(msg.getSite(), model.getModule(), logoName[0]);
            }
        }
    }
}
