/*
 * Serves the first page of reviewed items shared with the current firm, reading from a string
 * cache when it can. On a cache miss it queries CMSItemBO with the firm's CMS prefix, the shared
 * firm list, the language and the categories. It then stores the JSON form of the result only if
 * the result holds at least one item.
 */
package com.inet.xportal.cms.web.shrservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cmsreviewedshare")
@XPortalDataService(description = "CMS Item News Share Service")
@XPortalPageRequest(uri = "cms/reviewed/share", inherit = true, result = "json-xstream")
public class CMSNewsReviewedService extends CMSSharedAbstraction {

	@Inject
	private CMSItemBO itemBO;

	@Override
	protected WebDataService service(List<String> firmShared, CMSFirm firm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		List<String> cates = categories(firm, action, params);
		String cmsPrefix = getCMSPrefix(firm);
		String lang = getLanguage(action, params);

		// The key joins a fixed prefix with the id built from firm, group, category and request,
		// so each combination gets its own cached page.
		String cacheKey = "CMS-CACHE-SHARE-REVIEWED-" + cateCacheID(firm, getGroup(params), getCategory(params), action, params);

		String cacheVal = getCache(cacheKey);

		Object out = new SearchDTO();
		if (StringUtils.hasLength(cacheVal)) {
			out = SearchDTOUtil.convert(cacheVal, CMSItemModel.class);
		} else {
			// Always starts at offset 0 with the configured page size, so request paging
			// parameters do not affect this result.
			out = itemBO.querySharedReviewed(action.getSiteID(), cmsPrefix, firmShared, lang, cates, 0, itemBO.getConfigure().getPage());
			if (out == null) {
				out = new SearchDTO();
			} else if (((SearchDTO) out).getTotal() > 0) {
				// Empty results are not cached, so the next request queries again.
				setCache(cacheKey, JSONUtils.toString(out));
			}
		}

		return new ObjectWebDataservice(out);
	}
}
