/*
 * Counts marks on activities for the like-count URI, using the injected ActivityMarkBO. The
 * "activity" parameter holds either a single object id or a comma-separated list of ids, and the
 * matching count overload is chosen from that. A missing or empty parameter yields a count of 0
 * without calling markBO.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.ActivityMarkBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("sociallikecountactivity")
@XPortalDataService(roles = "$community", description = "Social Like service")
@XPortalPageRequest(uri = "social/likecount/activity", inherit = true, result = "json-xstream")
public class ActivityLikeCountDataservice extends PluginSubfirmAbstraction {
    
    /**
     * Injected business object that does the counting for both the single-id form and the list
     * form.
     */
    @Inject
    private ActivityMarkBO markBO;

    @Override
    protected WebDataService service(SiteDataModel site,
            SubFirmProfile subfirm, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        String activity = XParamUtils.getString("activity", params);
        if(StringUtils.hasLength(activity)) {
            // A value that passes CommonUtil.isObjectId is counted as one id. Anything else is
            // split on commas, so "a,b" becomes the list [a, b]. A single value that fails the
            // check still takes the list path, as a one-element list.
            return new ObjectWebDataservice(CommonUtil.isObjectId(activity)? markBO.count(activity):markBO.count(Arrays.asList(activity.split(","))));
        }
        return new ObjectWebDataservice(0); 
    }

}
