/*
 * Lists the categories of one firm that shares with the current firm, chosen by the prefix request
 * parameter. The prefix must be present and in the shared firm list; otherwise a FIRM_NOT_FOUND
 * field error is recorded and an empty SearchDTO is returned.
 */
package com.inet.xportal.cms.web.shrservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("cmscategoryshared")
@XPortalDataService(description = "CMS Category Shared service")
@XPortalPageRequest(uri = "cms/category/shared", inherit = true, result = "json-xstream")
public class CMSSharedCategoryService extends CMSSharedAbstraction {

	@Override
	protected WebDataService service(List<String> firmShared, CMSFirm firm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		String siteID = action.getSiteID();
		String prefix = XParamUtils.getString("prefix", params);

		if (!StringUtils.hasLength(prefix) || !firmShared.contains(prefix)) {
			logger.error("Prefix is required.");
			action.fieldError("FIRM_PREFIX", "FIRM_NOT_FOUND");
			return new ObjectWebDataservice(new SearchDTO());
		}

		Object out = null;
		// Shared categories are looked up for the pair made of the current firm's prefix and the
		// requested prefix.
		List<String> sharedCates = sharedBO.categories(getCMSPrefix(firm), prefix);

		// If that pair has no category list, all categories of the requested firm are queried,
		// filtered by the group parameter and the language; otherwise only the listed categories
		// are fetched.
		if (CollectionUtils.isEmpty(sharedCates)) {
			out = cateBO.query(siteID, prefix, XParamUtils.getString("group", params), getLanguage(action, params));
		} else {
			out = cateBO.categories(siteID, prefix, sharedCates);
		}
		if (out == null) out = new SearchDTO();

		return new ObjectWebDataservice(out);
	}
}
