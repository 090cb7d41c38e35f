/*
 * Builds the profile a firm user sees by reading the site model and overlaying the sub-firm of the
 * logged-on user. The sub-firm is looked up by the action's firm prefix and the current principal.
 * The organisation id is first set from UIFormUtil.getZone. When a sub-firm is found, its contact
 * fields and organisation id replace the site's own. The result is returned as JSON.
 */
package com.inet.xportal.itask.wfldataservice;

import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This data service loads the site model and fills it with the profile
 * attributes of the sub-firm the currently logged on user belongs to.
 */
@Named("firmtaskprofile")
@XPortalDataService(roles = "$firm_user", description = "FirmTaskservice")
@XPortalPageRequest(uri = "firmtask/profile", inherit = true, result = "json-xstream")
public class FirmTaskProfileDataservice extends DataServiceMarker {

	@Inject
	private SiteBO siteBO;
	@Inject 
	private SubFirmProfileBO subfirmBO;


	protected WebDataService service(final AbstractBaseAction action,
			final Map<String, Object> params) throws WebOSBOException {
		final SiteDataModel siteModel = siteBO.load(action.getSiteID());
		SubFirmProfile subfirm = subfirmBO.loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal());
		// The zone value lasts only when the user has no sub-firm profile, because the block below
		// overwrites organiId whenever subfirm is non-null.
		siteModel.setOrganiId(UIFormUtil.getZone(siteModel, subfirm));
		// With no profile, the name, address, phone and other contact fields keep the site's own
		// values.
		if(subfirm != null){
			// The sub-firm's organisation id takes the place of the zone set just above.
			siteModel.setOrganiId(subfirm.getOrganiId());
			siteModel.setName(subfirm.getName());
			siteModel.setAddress1(subfirm.getAddress1());
			siteModel.setPhone(subfirm.getPhone());
			siteModel.setFax(subfirm.getFax());
			siteModel.setEmail(subfirm.getEmail());
			siteModel.setWebsite(subfirm.getWebsite());
			siteModel.setCity(subfirm.getCity());
			siteModel.setCountry(subfirm.getCountry());
		}
		// The site model is returned after being changed in place, not as a copy made here.
		return new ObjectWebDataservice(siteModel);
	}
}
