/*
 * Serves social/activity/notify for the current principal in one of three modes chosen by the
 * parameters. An activity value removes that activity's notification. A notifylist parameter
 * returns a page of notifications. Otherwise a count for the optional application is returned.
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

import org.apache.shiro.util.StringUtils;

@Named("socialactivitynotify")
@XPortalDataService(roles = "$community", description = "Social Activity service")
@XPortalPageRequest(
        uri = "social/activity/notify",
        inherit = true,
        result = "json-xstream")
public class ActivityNotifyDataservice extends DataServiceMarker {


    @Inject
    private ActivityNotifyBO notifyBO;


    @Override
    protected WebDataService service(final AbstractBaseAction act, final Map<String, Object> params) throws WebOSBOException {
        // read parameters
        final String activity = XParamUtils.getString("activity",params);

        // check filter
        if (StringUtils.hasLength(activity)) {
            // remove activity message
            notifyBO.removeByActivity(activity, SecurityUtil.getPrincipal());


            return new ObjectWebDataservice(activity);
        }
        else if (params.containsKey("notifylist")) {
            // read parameters
            final int pageNumber = XParamUtils.getInteger("pageNumber",params,0);
            // The start position passed below is pageNumber*pageSize in plain int arithmetic. For
            // example, pageNumber 2 with the default pageSize 20 gives 40.
            final int pageSize = XParamUtils.getInteger("pageSize",params,20);

            // load notify
            return new ObjectWebDataservice(notifyBO.queryByUser(SecurityUtil.getPrincipal(),
                    XParamUtils.getString("read",params),
                    XParamUtils.getString("application",params),
                    pageNumber*pageSize,
                    pageSize));
        }
        else {
            // load notify
            return new ObjectWebDataservice(notifyBO.countActivity(SecurityUtil.getPrincipal(),
                    XParamUtils.getString("application",params)));
        }

    }

}
