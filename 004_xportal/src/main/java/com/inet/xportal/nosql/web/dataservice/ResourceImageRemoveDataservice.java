/*
 * Deletes one image of the current site by UUID. When something was deleted, it has the site's
 * resource handler remove the bound resource and tells the cluster. The deleted model, or null
 * when nothing matched, is the response.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("resimageremove")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/images/remove", transaction = true, result = "json-xstream")
public class ResourceImageRemoveDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(ResourceImageRemoveDataservice.class);

    @Inject
    private ResourceImageBO resourceBO;


    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String uuid = XParamUtils.getString("uuid", params);
        // A missing or empty uuid is rejected before any lookup.
        if (!StringUtils.hasLength(uuid)) {
            logger.debug("The request is required ID.");
            throw new WebOSBOException("Bad request!");
        }
        ResourceImageModel btmodel = resourceBO.deleteImage(action.getSiteID(), uuid);
        // The handler call and the broadcast run only for a deleted model; an unknown UUID still
        // succeeds, with a null body.
        if (btmodel != null) {
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler();
            // The resource is named by the model's full path, and this path, not the UUID as in
            // create and update, is what the cluster message carries.
            String resname = btmodel.fullPathBuilder();
            logger.debug("Resource remove {}", resname);
            // This call passes no servlet context and only five arguments, unlike the binding
            // calls in create and update, and its return value is unused.
            handler.execute(null, action.getSiteID(), resname, null, null);

            UUIDMessage msg = new UUIDMessage(resname, action.getSiteID());
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("ResourceImageBO", ResourceImageBO.class, msg));
        }


        return new ObjectWebDataservice(btmodel);
    }
}
