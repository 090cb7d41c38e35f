/*
 * Rebuilds the department list of one account in the caller's firm and site, optionally replaces
 * its perms and roles, then saves and returns it. The account id is required and must load under
 * the action's firm and site prefixes. Departments come from the comma-separated department
 * parameter, keeping only ids the department lookup finds in the same firm and site. Perms and
 * roles change only when a non-empty value is sent.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.FirmDepartmentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.FirmDepartmentModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("accountroleupdate")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Account Role service")
@XPortalPageRequest(uri = "system/account/role/update", transaction = true, result = "json-xstream")
public class AccountUpdateDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(AccountUpdateDataservice.class);

	@Inject
	private AccountBO accountBO;
	@Inject
	private FirmDepartmentBO departmentBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String accoutnId = XParamUtils.getString("account", params);
		String departmentId = XParamUtils.getString("department", params);
		// A missing account id rejects the request before any lookup or change.
		if (!StringUtils.hasLength(accoutnId)) {
			logger.error("The accountID and departments are required.");
			action.getViolation().add(new ViolationDTO("DEPT_ID", "DEPT_ID", 1, "DEPT_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		AccountDataModel account = accountBO.load(action.getFirmPrefix(), action.getSitePrefix(), accoutnId);
		if (account == null) {
			logger.error("The accountID {} is not found or invalidate firm.", accoutnId);
			action.getViolation().add(new ViolationDTO("ACCOUNT", "ACCOUNT", 1, "ACCOUNT_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// Clearing happens before the department parameter is read. A request without departments,
		// or with ids that match nothing, therefore leaves the account with an empty department
		// list.
		account.getDepartments().clear();
		if (StringUtils.hasLength(departmentId)) {
			logger.debug("The department {} update.", departmentId);
			// For department=d1,d2,d1, the query receives all three strings, scoped to the
			// action's firm and site.
			SearchDTO rs = departmentBO.query(action.getFirmPrefix(), action.getSitePrefix(), CollectionUtils.asList(departmentId.split(",")));
			if (rs != null && rs.getTotal() > 0) {
				logger.debug("The department found {}.", rs.getTotal());

				for (FirmDepartmentModel depart : (List<FirmDepartmentModel>) rs.getItems()) {
					// The contains check keeps each department UUID once, even if the lookup
					// result lists it twice, as d1 above could.
					if (!account.getDepartments().contains(depart.getUuid())) {
						account.getDepartments().add(depart.getUuid());
					}
				}
			}
		}

		String perms = XParamUtils.getString("perms", params);
		// Empty perms or roles are ignored rather than clearing the field, so this call can change
		// them but not blank them.
		if (StringUtils.hasLength(perms)) {
			account.setPerms(perms);
		}

		String roles = XParamUtils.getString("roles", params);
		if (StringUtils.hasLength(roles)) {
			account.setRoles(roles);
		}

		// The save is keyed by the id sent in the request, the same id the load above matched.
		accountBO.update(accoutnId, account);

		return new ObjectWebDataservice(account);
	}

	@Override
	protected JSONObject systemLogBuilder(Object rs) {
		return rs != null ? JSONObject.fromObject(rs) : super.systemLogBuilder(rs);
	}
}
