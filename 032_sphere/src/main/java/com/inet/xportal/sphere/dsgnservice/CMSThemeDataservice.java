/*
 * Returns one page of THEME packages, filtered by the "keyword" request parameter, as JSON. A null
 * query result becomes an empty SearchDTO, so the client always gets a result object.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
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
 * 主题及模块安装相关对象和数据获取的数据服务
 * 
 */
@Named("cmsdesignthemelist")
@XPortalDataService(roles = { "$firm_designer" }, description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/theme/list", result = "json-xstream")
public class CMSThemeDataservice extends DataServiceMarker {

	@Inject
	private CMSPackageBO packageBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		// Page number and size are read from the request parameters by the DataServiceMarker
		// helpers.
		int page = getPageNumber(params);
		int size = getPageSize(params);

		// The query receives page * size followed by size. With page 2 and size 20 that is 40 and
		// 20, and with page 0 it is 0 and 20. An empty or absent keyword is passed through
		// unchanged.
		SearchDTO themes = packageBO.query(PackageType.THEME, XParamUtils.getString("keyword", params), page
				* size, size);
		if (themes == null)
			themes = new SearchDTO();

		return new ObjectWebDataservice(themes);
	}
}
