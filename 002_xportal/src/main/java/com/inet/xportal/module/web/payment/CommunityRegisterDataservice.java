/*
 * Binds community registration to the POST request community/register, with a UserRegisterForm
 * model inside a transaction. Its only step beyond the base class is firing discovery for the
 * newly registered user.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

import javax.inject.Named;

@Named("communityregister")
@XPortalDataService(description = "Community user service")
@XPortalPageRequest(uri = "community/register", model = "com.inet.xportal.nosql.web.data.UserRegisterForm", inherit = true, transaction = true, postMethod = true)
public class CommunityRegisterDataservice extends CommunityRegisterAbstraction {

	@Override
	protected void business(final FirmInformation firm, final BaseUserModel register, final AbstractBaseAction action,
			final Map<String, Object> requestParams) throws WebOSBOException {
		// Runs after the base class has registered the user with the community firm's services,
		// and before the home URL is looked up.
		discoveryTrigger(register);
	}
}
