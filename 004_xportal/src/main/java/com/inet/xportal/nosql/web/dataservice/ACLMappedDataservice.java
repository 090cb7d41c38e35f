/*
 * Returns the roles mapped to a firm context and site prefix as a JSON list at
 * system/acl/available, for $firm_user callers. service calls aclMapped, which resolves an empty
 * firm to the cached web context, asks FirmACLBO for the context roles and wraps them in a
 * SearchDTO. service then unwraps the items into a ListWebDataservice.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.AclDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("aclroleavailable")
@XPortalDataService(description = "ACL role service", roles = { "$firm_user" })
@XPortalPageRequest(result = "json-xstream", inherit = true, uri = "system/acl/available")
public class ACLMappedDataservice extends DataServiceMarker {

	@Inject
	private FirmACLBO aclBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> variables) throws WebOSBOException {
		SearchDTO<AclDTO> objcts = this.aclMapped(action.getFirmPrefix(),
				action.getSitePrefix());

		// aclMapped as shown always builds a new SearchDTO, so this check matters only if a
		// subclass overrides it to return null; the fallback is an empty ArrayList.
		if (objcts != null) {
			return new ListWebDataservice(objcts.getItems());
		}
		return new ListWebDataservice(new ArrayList<AclDTO>());
	}

	@ExposeAnnotation
	public SearchDTO<AclDTO> aclMapped(String firm, String prefix) {
		if (!StringUtils.hasLength(firm)) {
			firm = WebContext.INSTANCE.cache().getWebContext();
		}
		return new SearchDTO<AclDTO>(this.aclBO.contextRoles(firm, prefix));
	}
}
