package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Get profile list of CMS firm for comminity user(logged in only).
 * 
 */
@Named("cmsfirmprofilemylist")
@XPortalDataService(roles = "$community", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/profile/mylist", inherit = true, result = "json-xstream")
public class CMSFirmMyListDataservice extends CMSFirmMyListAbstraction {

	/**
	 * Passes a null guid, which profilelist does not read.
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		return new ObjectWebDataservice(profilelist(null, parameters));
	}

	/**
	 * Get user's profile list suspend principal GUID.
	 * 
	 * @param guid
	 *            principal or unique member ID
	 * @param parameters
	 *            searching range from parameters
	 * @return the pagable profile list
	 */
	@ConvergeAnnotation
	public SearchDTO<CMSFirm> profilelist(String guid, Map<String, Object> parameters) {
		// The guid argument is ignored. The list always comes from the logged in principal, so a
		// caller cannot choose another member through it.
		return profiles(parameters);
	}
}
