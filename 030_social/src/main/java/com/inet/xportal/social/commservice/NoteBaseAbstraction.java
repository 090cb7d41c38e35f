/*
 * Intermediate abstract base that adds no behaviour of its own. It redeclares the seven-argument
 * service hook of SocialBaseAbstraction as abstract, so each concrete subclass must still
 * implement it.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

public abstract class NoteBaseAbstraction extends SocialBaseAbstraction {

	/**
	 * Subclasses receive organId and departments already resolved by the four-argument service in
	 * SocialBaseAbstraction.
	 */
	@Override
	protected abstract WebDataService service(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final String organId, final Map<String, String> departments, final String principal,
			final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException;
}
