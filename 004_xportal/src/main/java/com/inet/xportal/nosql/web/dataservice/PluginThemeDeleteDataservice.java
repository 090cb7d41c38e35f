/*
 * Deletes a plugin record and its deployed content across the cluster. service loads the plugin by
 * UUID, removes the record, builds a PluginRemoveMessage through the inherited pluginDataRemove,
 * and sends it both to the cluster and to its own broadcast, where pluginContentRemove deletes the
 * content. PluginThemeCreateDataservice also sends messages of this type under this bean's name
 * when an archive is replaced.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.PluginThemeBO;
import com.inet.xportal.nosql.web.data.PluginRemoveMessage;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("pluginthemedelete")
@XPortalPageRequest(uri = "system/plugin/delete", transaction = true, result = "json-xstream")
@XPortalDataService(roles = {"$firm_admin"}, description = "Plugin service")
public class PluginThemeDeleteDataservice extends PluginThemeAbstraction
    implements BroadcastInvoke
{
    @Inject
    private PluginThemeBO pluginBO;
    
    // Handed to the cache's injectAction flag after a content removal; service sets it false
    // before broadcasting, so the deleting node passes false and other nodes pass true unless they
    // have run service themselves.
    private boolean injectAction = true;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        String plugin = XParamUtils.getString("plugin", params);
        // An empty or unknown UUID changes nothing; the response still echoes the value that was
        // given.
        if (StringUtils.hasLength(plugin))
        {
            PluginThemeModel model = pluginBO.load(plugin);
            if (model != null)
            {
                // The record is removed before the message is built; pluginDataRemove gets the
                // model loaded just before.
                pluginBO.remove(plugin);
                PluginRemoveMessage message =  pluginDataRemove(model, action, params);
                injectAction = false;
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("pluginthemedelete", PluginThemeDeleteDataservice.class, message));
                broadcast(message);
                if (action.getPageData() != null)
                {
                    action.setRefreshAction(true);
                }
            }
        }
        return new ObjectWebDataservice(new IdentityDTO(plugin));
    }
    
    @Override
    public void broadcast(Object message)
    {
        if (message instanceof PluginRemoveMessage)
        {
            // The cache flag is updated only when pluginContentRemove returns true.
            if (pluginContentRemove((PluginRemoveMessage) message))
            {
                WebContext.INSTANCE.cache().setInjectAction(injectAction);
            }
        }
    }
}
