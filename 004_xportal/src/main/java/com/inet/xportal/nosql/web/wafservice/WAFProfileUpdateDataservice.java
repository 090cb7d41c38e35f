/*
 * Handles an admin request to update a denied profile's attributes, identified by the "uuid"
 * request parameter. After the same blank and not-found checks as delete, the profile's attribute
 * map is replaced by every non-null request parameter whose key starts with "_", with that prefix
 * stripped. The profile is then saved, and for a profile named "PATTERN" a cluster message is
 * broadcast and the pattern is rebuilt.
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

@Named("wafprofileupdate")
@XPortalDataService(description = "WAF Profile service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "system/wafprofile/update", transaction = true, result = "json-xstream")
public class WAFProfileUpdateDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(WAFProfileUpdateDataservice.class);

    @Inject
    private DeniedProfileBO profileBO;

    @Inject
    private WAFProfilePatternBO patternBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", parameters);

        if (!StringUtils.hasLength(uuid)) {
            logger.error("The uuid is required");
            throw new WebOSBOException("Bad request!");
        }

        DeniedProfile profile = profileBO.load(WebContext.INSTANCE.cache().getWebContext(), uuid);
        if (null == profile) {
            logger.error("The uuid {} is not found.", uuid);
            throw new WebOSBOException("Bad request!");
        }

        // Clearing first makes this a full replacement rather than a merge. For example, stored
        // {a=1, b=2} with request _a=3 becomes {a=3}, and b is dropped.
        profile.getAttributes().clear();

        for (String key : parameters.keySet()) {
            // Only "_"-prefixed keys become attributes, so "uuid" and other plain parameters are
            // ignored. For example, "_limit"=10 is stored as "limit"=10.
            if (key.startsWith("_")) {
                Object value = parameters.get(key);
                // A null value is skipped rather than stored, so sending a key with no value
                // removes that attribute, because the map was cleared above.
                if (value != null) {
                    profile.getAttributes().put(key.substring(1), value);
                }
            }
        }

        // The save comes before the rebuild below, so the rebuild runs against the new attributes.
        profileBO.update(uuid, profile);

        // The match is exact and case-sensitive. Only a profile named "PATTERN" triggers the
        // broadcast and the local rebuild.
        if ("PATTERN".equals(profile.getName())) {
            // broadcast to all other servers
            UUIDMessage message = new UUIDMessage(action.getSiteID(), uuid);
            // The message carries the site id and the uuid, and it names
            // WAFProfileCreateDataservice under "wafprofilecreate" as its target.
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("wafprofilecreate", WAFProfileCreateDataservice.class, message));
            patternBO.patternBuilder(WebContext.INSTANCE.cache().getWebContext());
        }

        // The response carries the profile with the attribute map that was just saved.
        return new ObjectWebDataservice(profile);
    }
}
