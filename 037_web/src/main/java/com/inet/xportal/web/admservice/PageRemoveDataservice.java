/*
 * Takes a page uuid from the request, hands it to the site's page deploy handler, and when the
 * handler returns a non-empty uuid, announces the change. Announcing means three things: pushing a
 * PageUpdateMessage through the injected PushEventBO, flagging the action for refresh, and passing
 * a ClusterMessage with a UUIDMessage to MessageBroadcaster. broadcast(Object) repeats the handler
 * call and the event push for an incoming UUIDMessage, with no servlet context and no request. The
 * response wraps the uuid the handler returned, which may be empty.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.message.PageUpdateMessage;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removing a page.
 *
 */
@Named("pageremove")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Page remove service")
@XPortalPageRequest(uri = "system/page/remove", transaction = true, result = "json-xstream")
public class PageRemoveDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(PageRemoveDataservice.class);

    /**
     * Shared by service and broadcast to push the PageUpdateMessage on this node.
     */
    @Inject
    private PushEventBO eventBO;

    public PageRemoveDataservice() {
        super();
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> requestParamsMap)
            throws WebOSBOException {
        // A missing or empty uuid is rejected before the handler is touched: a PAGE_ID violation
        // is added to the action and the request fails with an exception.
        String uuid = XParamUtils.getString("uuid", requestParamsMap);
        if (!StringUtils.hasLength(uuid)) {
            logger.error("UUID of page is required.");
            baseAction.getViolation().add(
                    new ViolationDTO("PAGE_ID", "PAGE_ID", 1, "PAGE_ID_REQUIRED"));
            throw new WebOSBOException("Bad Request!");
        }
        DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
        // This is the five-argument handler call; the last two arguments are left null here and in
        // broadcast.
        String up_uuid = dh.execute(baseAction.getServletContext(), baseAction.getSiteID(), uuid, null, null);
        // An empty or null result means nothing changed, so no event, refresh or cluster message
        // is produced; the IdentityDTO below still carries that value.
        if (StringUtils.hasLength(up_uuid)) {
            PageUpdateMessage msg = new PageUpdateMessage();
            msg.setUuid(up_uuid);
            msg.setSite(baseAction.getSiteID());
            eventBO.message(msg);
            baseAction.setRefreshAction(true);
            UUIDMessage uuidMessage = new UUIDMessage(up_uuid, baseAction.getSiteID());
            // The cluster message carries the handler's returned uuid and this request's site,
            // which broadcast later unpacks.
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>(PageRemoveDataservice.class,
                    uuidMessage));
        }
        // Returned even when nothing was removed, so callers must check the identity value
        // themselves.
        return new ObjectWebDataservice<IdentityDTO>(new IdentityDTO(up_uuid));
    }

    @Override
    protected JSONObject systemLogBuilder(Object dataservice) {
        // The system log entry is the JSON form of the returned data service; a null result falls
        // back to the parent's log builder.
        return dataservice != null ? JSONObject.fromObject(dataservice) : super.systemLogBuilder(dataservice);
    }

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang. Object)
     */
	@Override
	public void broadcast(Object message) {
		// Messages of any other type are ignored.
		if (message instanceof UUIDMessage) {
			UUIDMessage uuidMessage = (UUIDMessage) message;
            DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
            // No servlet context exists outside a request, so null is passed; the site and uuid
            // come from the message rather than from an action.
            String up_uuid = dh.execute(null, uuidMessage.getSite(), uuidMessage.getUuid(), null, null);
            if (StringUtils.hasLength(up_uuid)) {
    			// The inject-action flag on the WebContext cache is set here, in place of
    			// setRefreshAction used on the request path.
    			WebContext.INSTANCE.cache().setInjectAction(true);
                PageUpdateMessage msg = new PageUpdateMessage();
                msg.setUuid(up_uuid);
                msg.setSite(uuidMessage.getSite());
                eventBO.message(msg);
            }
		}
	}

}
