/*
 * Serves the cms/cate/list request by running the category query for the current site and wrapping
 * the result in an ObjectWebDataservice, which the page-request annotation sends as a json-xstream
 * result.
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
@Named("cmscatelist")
@XPortalDataService(description = "CMS Category service")
@XPortalPageRequest(uri = "cms/cate/list", inherit = true, result = "json-xstream")
public class CMSCateDataservice extends CMSBaseAbstraction {

	@Override
	protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> req)
			throws WebOSBOException {
		// The query is scoped by site ID, the firm's CMS prefix, the group request parameter and
		// the language from the inherited getLanguage.
		SearchDTO dto = cateBO.query(action.getSiteID(), getCMSPrefix(firm), XParamUtils.getString("group", req),
				getLanguage(action, req));
		// A null query result becomes an empty SearchDTO, so the response always carries an
		// object.
		if (dto == null) {
			dto = new SearchDTO();
		}
		return new ObjectWebDataservice(dto);
	}

}
