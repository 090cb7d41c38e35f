/*
 * Updates an existing theme from an admin request and replays the update on other cluster nodes.
 * service() requires a uuid in the submitted model and passes the model to the site's theme
 * DeployHandler. On success it sets the WebContext cache version to the current time, broadcasts
 * an untagged UUIDMessage and returns the refreshed CSSManager entry. broadcast() reloads the
 * model through the same handler, updates the version and re-executes it with a "[0]"-prefixed
 * uuid and a null servlet context.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Theme Update Dataservice
 * 
 */
@Named("themeupdate")
@XPortalDataService(roles = "$firm_admin", description = "Theme update service")
@XPortalPageRequest(uri = "system/theme/update", transaction = true, result = "json-xstream")
public class ThemeUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        TWPDataModel cssModel = action.getModel(TWPDataModel.class);
        if (!StringUtils.hasLength(cssModel.getModule())) {
            // A missing module is replaced by the fixed value "_##", matching the create service,
            // so the handler always receives a non-empty module.
            cssModel.setModule("_##");
        }

        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();
        // Without a uuid in the model this is not an update, and control falls through to the
        // exception below.
        if (StringUtils.hasLength(cssModel.getUuid())) {
            // The name is passed unchanged here, whereas ThemeCreateDataservice adds a leading
            // slash; the caller must supply it in the stored form.
            String uuid = handler.execute(action.getServletContext(), cssModel.getUuid(), action.getSiteID(),
                    cssModel.getModule(), cssModel.getName(), cssModel.getTemplate());
            if (StringUtils.hasLength(uuid)) {
                // The version is set only after a successful deploy, so a rejected update leaves
                // it unchanged.
                WebContext.INSTANCE.cache().setVersion(System.currentTimeMillis());

                UUIDMessage uuidMessage = new UUIDMessage(uuid, action.getSiteID());
                // Built with the two-argument ClusterMessage constructor, without the string tag
                // that the create and remove services pass.
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>(ThemeUpdateDataservice.class, uuidMessage));
                return new ObjectWebDataservice<CSSItemDTO>(CSSManager.INSTANCE.cache().getItem(uuid));
            }
        }
        // Thrown in two cases: the model has no uuid, or the handler returns a null or empty uuid.
        throw new WebOSBOException("Could not update this theme with invalidate ThemeDataModel.");
    }

    @Override
    public void broadcast(Object message) {
        if (message instanceof UUIDMessage) {
            UUIDMessage uuidMessage = (UUIDMessage) message;
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();

            // load yields null when the handler has nothing for this site and uuid; the message is
            // then ignored and the version is not touched.
            TWPDataModel cssModel = (TWPDataModel) handler.load(uuidMessage.getSite(), uuidMessage.getUuid());
            if (cssModel != null) {
                WebContext.INSTANCE.cache().setVersion(System.currentTimeMillis());

                // Runs outside any request, hence the null servlet context; the uuid is passed
                // with "[0]" prepended, as in the other receivers.
                handler.execute(null, "[0]" + uuidMessage.getUuid(), uuidMessage.getSite(), cssModel.getModule(), cssModel.getName(),
                        cssModel.getTemplate());
            }
        }
    }

}
