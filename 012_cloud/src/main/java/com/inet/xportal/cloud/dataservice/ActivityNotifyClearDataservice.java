/*
 * Handles the clear-notification request for the current principal inside a transaction. With an
 * activity value it deletes notifications for a comma-separated list of activities. With no
 * activity it deletes all of the user's notifications.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.bo.ActivityNotifyBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("socialactivityclearnotify")
@XPortalDataService(roles = "$community", description = "Social Activity service")
@XPortalPageRequest(
        uri = "social/activity/clearnotify",
        inherit = true,
        transaction = true,
        result = "json-xstream")
public class ActivityNotifyClearDataservice extends DataServiceMarker {


    @Inject
    private ActivityNotifyBO notifyBO;


    @Override
    protected WebDataService service(final AbstractBaseAction act, final Map<String, Object> params) throws WebOSBOException {
        // read parameters
        final String activity = XParamUtils.getString("activity",params);

        // check filter
        if (StringUtils.hasLength(activity)) {
            // clear activity message
            notifyBO.removeByActivity(CollectionUtils.asList(activity.split(",")), SecurityUtil.getPrincipal());
        }
        else {
            // clear user message
            notifyBO.removeByUser(SecurityUtil.getPrincipal());
        }


        // Returns the fixed string SUCCESS whichever branch ran, without reporting how many
        // notifications were removed.
        return new ObjectWebDataservice("SUCCESS");
    }

}
