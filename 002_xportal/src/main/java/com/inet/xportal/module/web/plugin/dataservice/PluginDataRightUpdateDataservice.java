/*
 * Handles the "datarights/update" request inside a transaction. It takes the DataRight from the
 * request model, stamps it with the application, the organization and the current principal,
 * checks the required fields and stores it through DataRightBO. A right value that contains commas
 * is split, and each piece is added as its own record using the same object. The object, in its
 * final state, is returned as the JSON result.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.DataRightBO;
import com.inet.xportal.module.web.model.DataRight;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("datarightsupdate")
@XPortalDataService(roles = "$firm_user", description = "Data Rights service")
@XPortalPageRequest(uri = "datarights/update", inherit = true, transaction = true, result = "json-xstream")
public class PluginDataRightUpdateDataservice extends PluginSubfirmAbstraction {

	@Inject
	private DataRightBO rightBO;

	@Override
	protected WebDataService service(SiteDataModel siteModel, SubFirmProfile profile, AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {

		DataRight right = action.getModel(DataRight.class);
		// The "appname" parameter is used when present; otherwise the action's own application
		// name is used.
		right.setApplication(XParamUtils.getString("appname", parameters, action.getApplication()));
		right.setFirm(FirmServiceUtil.getOrganId(siteModel, profile));
		right.setOwner(SecurityUtil.getPrincipal());
		// Each missing field records a field error on the action and is logged, but these checks
		// do not return early, so the store step below still runs.
		if (!StringUtils.hasLength(right.getGroup())) {
			logger.error("Group of this share is required.");
			action.fieldError("GROUP", "GROUP_MISSED");
		}
		if (!StringUtils.hasLength(right.getMember())) {
			logger.error("Member of this share is required.");
			action.fieldError("MEMBER", "MEMBER_MISSED");
		}
		if (!StringUtils.hasLength(right.getRight())) {
			logger.error("Right of this share is required.");
			action.fieldError("RIGHT", "RIGHT_MISSED");
		}
		// a comma separated right list is stored as one record per right
		if (right.getRight().contains(",")) {
			String[] rights = right.getRight().split(",");
			for (String r : rights) {
				// For a right of "read,write", add is called twice, first with "read" and then
				// with "write", clearing the uuid each time; the returned object is left holding
				// "write".
				right.setRight(r);
				right.setUuid("");
				rightBO.add(right);
			}
		} else {
			right.setUuid("");
			rightBO.add(right);
		}
		return new ObjectWebDataservice(right);
	}
}
