/*
 * Sends a logged-in user to the home index stored in their profile. The result is null when there
 * is no principal, no profile for that user code, or an empty home index.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.PageForwardMarker;
import com.inet.xportal.web.util.SecurityUtil;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

@Named("UserHomeIndexForward")
public class UserHomeIndexForward extends PageForwardMarker {
	@Inject
	private UserProfileBO profileBO;

	@Override
	protected String forward(HttpServletRequest request, SiteDTO site) throws WebOSBOException {
		String username=SecurityUtil.getPrincipal();
		if(StringUtils.hasLength(username)) {
			// The principal name is used as the user code for the profile lookup.
			UserProfileModel user=profileBO.loadByUsercode(username);
			if(user!=null && StringUtils.hasLength(user.getHomeIndex()))return user.getHomeIndex();
		}
		return null;
	}

}
