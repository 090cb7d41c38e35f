/*
 * Creates a theme (a CSS item) from an admin request and replays the creation on other cluster
 * nodes. service() passes the submitted model to the site's theme DeployHandler with a null uuid.
 * On success it sets the WebContext cache version to the current time, broadcasts a UUIDMessage
 * tagged "themecreate", and returns the CSSManager entry for the new uuid. broadcast() reloads the
 * model by site and uuid through the same handler, updates the version, and re-executes it with a
 * "[0]"-prefixed uuid and a null servlet context.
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
 * Theme Create Dataservice
 * 
 */
@Named("themecreate")
@XPortalDataService(roles = "$firm_admin", description = "Theme service")
@XPortalPageRequest(uri = "system/theme/create", transaction = true, result = "json-xstream")
public class ThemeCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        TWPDataModel cssModel = action.getModel(TWPDataModel.class);
        // A missing module is replaced by the fixed value "_##" before deploying, as in the page
        // and theme update services.
        if (!StringUtils.hasLength(cssModel.getModule())) {
            cssModel.setModule("_##");
        }

        // The null second argument is the uuid slot that the update services fill, so the handler
        // is given no existing theme. The name always gets a leading slash: "main.css" becomes
        // "/main.css", while "/main.css" stays as it is.
        String uuid = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler().execute(action.getServletContext(),
                null, action.getSiteID(), cssModel.getModule(),
                cssModel.getName().startsWith("/") ? cssModel.getName() : "/" + cssModel.getName(), cssModel.getTemplate());
        if (StringUtils.hasLength(uuid)) {
            // The version is set to the current millisecond time only after the handler reports a
            // uuid, so a failed create leaves it unchanged.
            WebContext.INSTANCE.cache().setVersion(System.currentTimeMillis());
            UUIDMessage uuidMessage = new UUIDMessage(uuid, action.getSiteID());
            MessageBroadcaster.INSTANCE
                    .broadcast(new ClusterMessage<UUIDMessage>("themecreate", ThemeCreateDataservice.class, uuidMessage));
            return new ObjectWebDataservice<CSSItemDTO>(CSSManager.INSTANCE.cache().getItem(uuid));
        }
        // Reached whenever the handler returns a null or empty uuid; nothing is broadcast in that
        // case.
        throw new WebOSBOException("Could not save this theme with invalidate TWPDataModel.");
    }

    @Override
    public void broadcast(Object message) {
        if (message instanceof UUIDMessage) {
            UUIDMessage uuidMessage = (UUIDMessage) message;
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();
            TWPDataModel cssModel = (TWPDataModel) handler.load(uuidMessage.getSite(), uuidMessage.getUuid());
            if (cssModel != null) {
                // On the receiving node the version is updated only when the model loads; a null
                // load leaves both the version and the deployed themes untouched.
                WebContext.INSTANCE.cache().setVersion(System.currentTimeMillis());
                // The same slash rule as in service() applies, so both nodes deploy the theme
                // under the same name.
                handler.execute(null, "[0]" + uuidMessage.getUuid(), uuidMessage.getSite(), cssModel.getModule(),
                        cssModel.getName().startsWith("/") ? cssModel.getName() : "/" + cssModel.getName(),
                        cssModel.getTemplate());
            }
        }
    }
}
