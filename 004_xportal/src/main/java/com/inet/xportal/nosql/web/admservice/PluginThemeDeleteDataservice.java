/*
 * Deletes one plugin by uuid. It loads the plugin, removes its stored record and removes its data
 * through the shared abstraction. The returned PluginRemoveMessage is sent to the cluster, and
 * broadcast runs locally to remove the content. The create service also sends its
 * replacement-removal messages to this class by name, so broadcast serves both paths.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.PluginThemeBO;
import com.inet.xportal.nosql.web.data.PluginRemoveMessage;
import com.inet.xportal.nosql.web.dataservice.PluginThemeAbstraction;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * This is a plugin delete web data-service class. It is used to remove the 
 * deployment of a plugin/theme and then notify the cluster to remove the
 * plugin content.
 * <p>Class name: PluginThemeDeleteDataservice</p>
 * <p>Description: Plugin service</p>
 */
@Named("pluginthemedelete")
@XPortalDataService(roles = { "$firm_admin" }, systemLog = true, description = "Plugin service")
@XPortalPageRequest(uri = "system/plugin/delete", transaction = true, result = "json-xstream")
public class PluginThemeDeleteDataservice extends PluginThemeAbstraction implements BroadcastInvoke {

	@Inject
    private PluginThemeBO pluginBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

    	// Get plugin
        String uuid = XParamUtils.getString("plugin", parameters);
        // A missing uuid, or one that loads no plugin, deletes nothing. The same identity response
        // is still returned.
        if (StringUtils.hasLength(uuid)) {
            // Delete plugin profile
            PluginThemeModel plugin = pluginBO.load(uuid);
            if (plugin != null) {
                // Delete profile 
                pluginBO.remove(uuid);
                // Delete profile and data
                PluginRemoveMessage deleteMessage = pluginDataRemove(plugin, action, parameters);
                // Clean cluster
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(PluginThemeDeleteDataservice.class, deleteMessage));
                // Clean local
                broadcast(deleteMessage);
            }
        }
        
        // The response echoes the requested uuid whether or not anything was deleted.
        return new ObjectWebDataservice(new IdentityDTO(uuid));
    }

    @Override
	protected JSONObject systemLogBuilder(Object response) {
	    // The response is always non-null here, so the log holds the JSON of the identity.
	    return response != null ? JSONObject.fromObject(response) : super.systemLogBuilder(response);
	}
    
	@Override
	public void broadcast(Object deleteMessage) {

		// Only PluginRemoveMessage instances remove content. Other message types are ignored.
		if (deleteMessage instanceof PluginRemoveMessage) {
            pluginContentRemove((PluginRemoveMessage)deleteMessage);
        }
	}
}
