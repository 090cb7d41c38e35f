/*
 * Returns the ACL roles defined for a firm as JSON at system/acl/list, for callers with the
 * $firm_user role. service passes the action's firm and site prefixes to aclDefined, which queries
 * FirmACLBO and wraps the result in an ObjectWebDataservice. aclDefined is also marked for direct
 * exposure, and a null firm is allowed there because it is resolved from the web context.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("aclrolelist")
@XPortalDataService(description = "ACL role service", roles = { "$firm_user" })
@XPortalPageRequest(result = "json-xstream", inherit = true, uri = "system/acl/list")
public class ACLDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory
			.getLogger(ACLDataservice.class);

	@Inject
	private FirmACLBO aclBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> variables) throws WebOSBOException {
		return new ObjectWebDataservice(aclDefined(action.getFirmPrefix(),
				action.getSitePrefix()));
	}

	@ExposeAnnotation
	public SearchDTO<FirmACLModel> aclDefined(String firm, String prefix) {
		// fall back to the current web context when no firm is given
		if (!StringUtils.hasLength(firm)) {
			firm = WebContext.INSTANCE.cache().getWebContext();
		}
		logger.debug("aclDefined {}", firm);
		SearchDTO<FirmACLModel> result = this.aclBO.query(firm, prefix);

		logger.debug("aclDefined {} found result : {}", prefix, result);

		// A null query result is turned into an empty SearchDTO, so both service and direct
		// callers always get an object back.
		if (result == null) {
			result = new SearchDTO<FirmACLModel>();
		}

		return result;
	}

}
