/*
 * Deletes one image record of the caller's site by its uuid. When a record was deleted, it also
 * removes the matching resource through the site's resource handler and tells the other cluster
 * nodes. The deleted model is returned, or null when nothing matched.
 */
package com.inet.xportal.nosql.web.admservice;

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

/**
 * The resource remove dataservice.
 */
@Named(value = "resimageremove")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/images/remove", transaction = true, result = "json-xstream")
public class ResourceImageRemoveDataservice extends DataServiceMarker {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ResourceImageRemoveDataservice.class);

    @Inject
    private ResourceImageBO resourceBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // A missing or empty uuid is a bad request, raised before anything is deleted.
        String uuid = XParamUtils.getString("uuid", params);
        if (!StringUtils.hasLength(uuid)) {
            logger.debug("The request is required ID.");
            throw new WebOSBOException("Bad request!");
        }
        // deleteImage is scoped by site as well as uuid, and only a non-null returned model
        // triggers the cleanup below.
        ResourceImageModel model = resourceBO.deleteImage(action.getSiteID(), uuid);
        if (model != null) {
            DeployHandler rshandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler();
            // The full path of the deleted record is both the resource removed from the handler
            // and the id sent in the cluster message, whereas the upload services send the
            // handler's uuid.
            String uri = model.fullPathBuilder();
            logger.debug("Resource remove {}", uri);
            // The servlet context and the last two arguments are passed as null for this removal
            // call.
            rshandler.execute(null, action.getSiteID(), uri, null, null);
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(ResourceImageBO.class, new UUIDMessage(uri, action.getSiteID())));
        }
        return new ObjectWebDataservice(model);
    }

}
