/*
 * Serves cms/category/list with the same category query as the cms/cate/list service, and returns
 * the result as a json-xstream ObjectWebDataservice.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 * CMS Category data service class
 *
 */
@Named("cmscategorylist")
@XPortalDataService(description = "CMS Category service")
@XPortalPageRequest(uri = "cms/category/list", inherit = true, result = "json-xstream")
public class CMSCategoryDataservice extends CMSBaseAbstraction {

	@Override
	protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> req)
			throws WebOSBOException {
		// Site ID, the firm's CMS prefix, the group parameter and the current language together
		// select the categories returned.
		SearchDTO dto = cateBO.query(action.getSiteID(), getCMSPrefix(firm), XParamUtils.getString("group", req),
				getLanguage(action, req));
		// A null result is swapped for an empty SearchDTO, so the client gets an empty search
		// object instead of nothing.
		if (dto == null) {
			dto = new SearchDTO();
		}
		return new ObjectWebDataservice(dto);
	}

}
