/*
 * Pages the firm's items across the category list from `categories()` and answers
 * `cms/category/item` with JSON. An empty category list, or a null query result, yields an empty
 * `SearchDTO` rather than an error.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@XPortalDataService(description = "CMS category service")
@XPortalPageRequest(uri = "cms/category/item", inherit = true, result = "json-xstream")
@Named(value = "cmscateitem")
public class CMSItemCategotyDataservice extends CMSBaseAbstraction {
	@Inject
	private CMSItemBO itemBO;

	@Override
	protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> originParams)
			throws WebOSBOException {
		List<String> catgories = this.categories(firm, action, originParams);
		// Returns before any paging or query when there are no categories, so null and empty lists
		// give the same response.
		if (CollectionUtils.isEmpty(catgories)) {
			return new ObjectWebDataservice(new SearchDTO());
		}
		int page = this.getPageNumber(originParams);
		int pageSize = this.getPageSize(originParams, this.itemBO.getConfigure().getPage());
		// The offset is `page * pageSize`; page 3 with size 15 starts at item 45.
		SearchDTO result = this.itemBO.queryByCategory(action.getSiteID(), this.getCMSPrefix(firm),
				this.getLanguage(action, originParams), catgories, page * pageSize, pageSize);
		if (result == null)
			result = new SearchDTO();
		return new ObjectWebDataservice(result);
	}
}
