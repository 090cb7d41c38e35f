/*
 * Handles an admin request to delete a denied profile, identified by the "uuid" request parameter.
 * The uuid is checked to be non-blank and to match a stored profile, the profile is removed, and
 * the loaded object is returned as JSON. For a profile named "PATTERN", a cluster message is
 * broadcast and the pattern is rebuilt locally after the removal.
 */
package com.inet.xportal.nosql.web.wafservice;

import com.inet.xportal.nosql.web.bo.DeniedProfileBO;
import com.inet.xportal.nosql.web.bo.WAFProfilePatternBO;
import com.inet.xportal.nosql.web.model.DeniedProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("wafprofiledelete")
@XPortalDataService(description = "WAF Profile service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "system/wafprofile/delete", transaction = true, result = "json-xstream")
public class WAFProfileDeleteDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(WAFProfileDeleteDataservice.class);

    @Inject
    private DeniedProfileBO profileBO;

    @Inject
    private WAFProfilePatternBO patternBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", parameters);

        // StringUtils.hasLength fails for both null and "", so a missing parameter and an empty
        // one are rejected the same way.
        if (!StringUtils.hasLength(uuid)) {
            logger.error("The uuid is required");
            throw new WebOSBOException("Bad request!");
        }

        // The profile is loaded before removal so that its name can decide the PATTERN branch, and
        // so that it can be returned afterwards.
        DeniedProfile profile = profileBO.load(WebContext.INSTANCE.cache().getWebContext(), uuid);
        if (null == profile) {
            logger.error("The uuid {} is not found.", uuid);
            throw new WebOSBOException("Bad request!");
        }

        // Removal comes before the pattern rebuild below, so the rebuild runs against the store
        // without this profile.
        profileBO.remove(uuid);

        // The match is exact and case-sensitive: "pattern" or "Pattern " skip both the broadcast
        // and the rebuild.
        if ("PATTERN".equals(profile.getName())) {
            // broadcast to all other servers
            UUIDMessage message = new UUIDMessage(action.getSiteID(), uuid);
            // The message carries the site id and the uuid, and it names
            // WAFProfileCreateDataservice under "wafprofilecreate" as its target.
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("wafprofilecreate", WAFProfileCreateDataservice.class, message));
            patternBO.patternBuilder(WebContext.INSTANCE.cache().getWebContext());
        }

        // This returns the object loaded before deletion, so the caller sees the removed profile's
        // last stored state.
        return new ObjectWebDataservice(profile);
    }
}
