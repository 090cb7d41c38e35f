/*
 * Deletes a less item by id for "system/less/remove" and keeps the other cluster nodes in step. On
 * the request path, the site's less deploy handler removes the item and all less of the site is
 * recompiled. A UUIDMessage carrying the returned uuid and the site is then broadcast under the
 * name "lessremove". A receiving node gets that message through broadcast and repeats only the
 * handler removal, with no servlet context and no recompile. The caller gets the uuid back as an
 * IdentityDTO.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.LessManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("lessremove")
@XPortalDataService(roles = "$firm_admin", description = "Less service")
@XPortalPageRequest(uri = "system/less/remove", transaction = true, result = "json-xstream")
public class LessRemoveDataservice extends DataServiceMarker implements BroadcastInvoke
{
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> model) throws WebOSBOException
    {
        UUIDModel dataModel = action.getModel(UUIDModel.class);
        // A missing model and a null or empty handler result both end in the same exception below.
        if (dataModel != null)
        {
            DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler();
            // The three-argument handler call performs the removal and returns a uuid; an empty
            // result is treated as failure.
            String uuid = deployer.execute(action.getServletContext(), action.getSiteID(), dataModel.getId());
            if (StringUtils.hasLength(uuid))
            {
                // Recompiling after the removal means the site's compiled output is rebuilt
                // without the deleted item.
                LessManager.INSTANCE.compileAll(action.getSiteID());
                UUIDMessage message = new UUIDMessage(uuid, action.getSiteID());
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>("lessremove", LessRemoveDataservice.class, message));
                return new ObjectWebDataservice<>(new IdentityDTO(uuid));
            }
        }
        throw new WebOSBOException("Could not delete this less with invalidate UUIDModel.");
    }

    @Override
    public void broadcast(Object object)
    {
        // Messages of any other type are ignored.
        if (object instanceof UUIDMessage)
        {
            UUIDMessage message = (UUIDMessage)object;
            DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler();
            // A null servlet context is passed because no request exists on the receiving node.
            deployer.execute(null, message.getSite(), message.getUuid());
        }
    }
}
