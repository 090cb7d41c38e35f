/*
 * Returns like counts for activities through the injected ActivityMarkBO. The "activity" request
 * parameter is either a single object id or a comma-separated list of values.
 */
package com.inet.xportal.social.dataservice;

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
@XPortalDataService(description = "Social Like service")
@XPortalPageRequest(uri = "social/likecount/activity", result = "json-xstream", inherit = true)
public class ActivityLikeCountDataservice extends PluginSubfirmAbstraction {

	@Inject
	private ActivityMarkBO markBO;

	@Override
	protected WebDataService service(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
		String activity = XParamUtils.getString("activity", params);
		if (StringUtils.hasLength(activity)) {
			// A value that CommonUtil accepts as an ObjectId uses the single-item count. Anything
			// else is split on commas, so "a,b" becomes the list ["a", "b"] for the list count.
			return new ObjectWebDataservice(CommonUtil.isObjectId(activity) ? markBO.count(activity)
					: markBO.count(Arrays.asList(activity.split(","))));
		} else {
			// A missing or empty "activity" parameter yields 0 without calling markBO.
			return new ObjectWebDataservice(0);
		}
	}
}
