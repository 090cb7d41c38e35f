/*
 * Searches FAQ items for the current site and a parent prefix, filters them by language, category,
 * group and keyword, and pages the result. The search runs in FQAItemBO.query, and the SearchDTO
 * is returned as a single object.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.FQAItemBO;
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

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "cmsfaqitemlist")
@XPortalDataService(description = "FQA service")
@XPortalPageRequest(uri = "cmsfaq/list", inherit = true, result = "json-xstream")
public class FQAListDataservice extends CMSContextAbstraction {

    @Inject
    private FQAItemBO fqaBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> serviceData) throws WebOSBOException {
        int page = getPageSize(serviceData);
        // The offset is page number times page size, so page 3 with size 20 skips 60 items.
        int offset = getPageNumber(serviceData) * page;

        // Defaults to the firm's CMS prefix when the request has no "prefix" parameter.
        String prefix = XParamUtils.getString("prefix", serviceData, getCMSPrefix(firm));

        SearchDTO result = fqaBO.query(action.getSiteID(), prefix, getLanguage(action, serviceData), XParamUtils.getString("category", serviceData, ""), XParamUtils.getString(
                "group", serviceData, ""), XParamUtils.getString("keyword", serviceData, ""), offset, page);

        // A null search result becomes an empty SearchDTO, so the response always contains an
        // object.
        if (result == null) {
            result = new SearchDTO();
        }

        return new ObjectWebDataservice(result);
    }
}
