/*
 * Returns the templates belonging to one theme, named by the "theme" request parameter, as JSON.
 * The query is given an empty string as its second argument. A null result is replaced by an empty
 * SearchDTO, so the response always holds a result object.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 设计界面模板列表获取
 *
 */
@Named("cmsdesigntemplatetheme")
@XPortalDataService(roles = { "$firm_designer" }, description = "CMS Template service")
@XPortalPageRequest(uri = "cmsdesign/template/theme", result = "json-xstream")
public class CMSTemplateThemeDataservice extends DataServiceMarker {

	@Inject
	private CMSTemplateBO templateBO;

	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		// A missing "theme" parameter is passed on unchecked, and what it matches is left to
		// queryByTheme.
		SearchDTO templates = templateBO.queryByTheme(XParamUtils.getString("theme", params), "");
		// Any non-null result is returned as is, including an empty one.
		if (templates != null) {
			return new ObjectWebDataservice(templates);
		}

		return new ObjectWebDataservice(new SearchDTO());
	}
}
