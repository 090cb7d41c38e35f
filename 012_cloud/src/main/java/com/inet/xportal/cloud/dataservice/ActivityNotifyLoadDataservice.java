/*
 * Loads the current principal's notification record for an application and activity pair and
 * returns it. When no record exists it substitutes an empty ActivityNotify, so the response always
 * carries an object.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.bo.ActivityNotifyBO;
import com.inet.xportal.cloud.model.ActivityNotify;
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

@Named("socialactivityloadnotify")
@XPortalDataService(roles = "$community", description = "Social Activity service")
@XPortalPageRequest(
        uri = "social/activity/loadnotify",
        inherit = true,
        result = "json-xstream")
public class ActivityNotifyLoadDataservice extends DataServiceMarker {


    @Inject
    private ActivityNotifyBO notifyBO;


    @Override
    protected WebDataService service(final AbstractBaseAction act, final Map<String, Object> params) throws WebOSBOException {
        // read parameters
        final String activity = XParamUtils.getString("activity",params);
        // Either parameter may be absent; whatever XParamUtils returns for a missing key goes to
        // loadActivityNotify unchanged.
        final String application = XParamUtils.getString("application",params);

        // load notify
        ActivityNotify result =  notifyBO.loadActivityNotify(application,activity, SecurityUtil.getPrincipal());

        // check if is not exists
        if (result==null) {
            // A fresh ActivityNotify takes the place of a missing record, so callers get an empty
            // object rather than null and cannot tell a missing record from an empty one.
            result = new ActivityNotify();
        }

        return new ObjectWebDataservice(result);
    }

}
