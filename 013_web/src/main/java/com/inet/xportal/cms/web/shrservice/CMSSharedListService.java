/*
 * Returns the shared entries recorded for the current firm's CMS prefix as a SearchDTO from
 * CMSSharedBO, or an empty SearchDTO when the lookup returns null.
 */
package com.inet.xportal.cms.web.shrservice;

import com.inet.xportal.cms.web.bo.CMSSharedBO;
import com.inet.xportal.cms.web.dataservice.CMSContextAbstraction;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsprefixshared")
@XPortalDataService(description = "CMS Prefix Shared List service")
@XPortalPageRequest(uri = "cms/prefix/shared", inherit = true, result = "json-xstream")
public class CMSSharedListService extends CMSContextAbstraction {
    
	@Inject
	private CMSSharedBO sharedBO;

	/**
	 * This service extends CMSContextAbstraction, not CMSSharedAbstraction, so it runs without the
	 * shared-firm loading and FIRM_SHARED check done there.
	 */
	@Override
	protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		SearchDTO out = sharedBO.query(getCMSPrefix(firm));
		if (out == null) out = new SearchDTO();
		return new ObjectWebDataservice(out);
	}

}
