/*
 * Returns the fixed list of activity event type names that a client can choose from, for the
 * activity-type URI. It reads no request parameter, site or department data. Every caller gets the
 * same four EventType names in the same order.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.data.EventType;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Named;

@Named("socialactivitytype")
@XPortalDataService(roles = "$community", description = "Social Member service")
@XPortalPageRequest(uri = "social/activity/type", inherit = true, result = "json-xstream")
public class ActivityStreamTypeDataservice extends SocialBaseAbstraction {

    @Override
    protected WebDataService service(SiteDataModel site, SubFirmProfile subfirm, String organId,
            Map<String, String> departments, String principal, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // Only ANNOUNCEMENT, LOCALNEWS, MESSAGE and NOTIFY are listed, as their enum names. Any
        // EventType constant not named here is left out of the list.
        return new ListWebDataservice(Arrays.asList(
                EventType.ANNOUNCEMENT.name(),
                EventType.LOCALNEWS.name(),
				EventType.MESSAGE.name(),
                EventType.NOTIFY.name()));
    }

}
