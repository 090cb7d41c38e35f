/*
 * Removes a page by the "uuid" request parameter. A missing parameter records a PAGE_ID_REQUIRED
 * violation and aborts with WebOSBOException. Otherwise the page handler's three-argument execute
 * removes the page. A non-empty result pushes a PageUpdateMessage, flags the action for refresh
 * and broadcasts the uuid and site. In broadcast, the receiving node reruns the same removal with
 * a null context and, if that succeeds, sets the shared injectAction flag and pushes its own
 * event. The response wraps the handler's result.
 */
package com.inet.xportal.web.dataservice;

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

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("pageremove")
@XPortalDataService(roles = "$firm_admin", description = "Page remove service")
@XPortalPageRequest(uri = "system/page/remove", transaction = true, result = "json-xstream")
public class PageRemoveDataservice extends DataServiceMarker implements BroadcastInvoke {
    private static final Logger logger = LoggerFactory.getLogger(PageRemoveDataservice.class);
    /**
     * Pushes page-change events from both service and broadcast.
     */
    @Inject
    private PushEventBO eventBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {

        // Read from the raw parameter map rather than from a bound model.
        String page = XParamUtils.getString("uuid", params);

        if (!StringUtils.hasLength(page)) {
            logger.error("UUID of page is required.");
            // The violation is recorded before throwing so the caller can report which field
            // failed.
            action.getViolation().add(new ViolationDTO("PAGE_ID", "PAGE_ID", 1, "PAGE_ID_REQUIRED"));
            throw new WebOSBOException("Bad Request!");
        }

        // Argument order is servlet context, site, page uuid; the result decides whether any
        // follow-up runs.
        String uuid = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler()
                .execute(action.getServletContext(),
                        action.getSiteID(),
                        page);

        if (StringUtils.hasLength(uuid)) {

            // Only uuid and site are set; name and module stay unset, unlike the event sent on
            // page creation.
            PageUpdateMessage message = new PageUpdateMessage();
            message.setUuid(uuid);
            message.setSite(action.getSiteID());
            eventBO.message(message);
            // Set only when the handler reported a removed page.
            action.setRefreshAction(true);

            UUIDMessage mso = new UUIDMessage(uuid, action.getSiteID());
            // Receivers get the id returned by the handler, not the raw request parameter.
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>(PageRemoveDataservice.class, mso));
        }

        // May wrap an empty id when nothing was removed.
        return new ObjectWebDataservice<IdentityDTO>(new IdentityDTO(uuid));
    }

    @Override
    public void broadcast(Object mso) {
        if (!(mso instanceof UUIDMessage)) {
            return;
        }
        UUIDMessage message = (UUIDMessage) mso;
        // Unlike the create and update broadcasts, the uuid is passed without a "[0]" prefix.
        String uuid = ConfigureLoader.INSTANCE.ini()
                .getSiteHandler().getPageHandler()
                .execute(
                        null,
                        message.getSite(),
                        message.getUuid()
                );
        if (StringUtils.hasLength(uuid)) {
            // Set only on the receiving node and only when its removal returned a non-empty id.
            WebContext.INSTANCE.cache().setInjectAction(true);
            PageUpdateMessage broadcastMessage = new PageUpdateMessage();
            broadcastMessage.setUuid(uuid);
            broadcastMessage.setSite(message.getSite());
            eventBO.message(broadcastMessage);
        }

    }
}
