/*
 * Returns one page of published items shared with the current firm, queried through CMSItemBO over
 * the shared firm list, the request language and the categories. A null result becomes an empty
 * SearchDTO.
 */
package com.inet.xportal.cms.web.shrservice;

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

@Named("cmsnewsshareservice")
@XPortalDataService(description = "CMS Item News Share Service")
@XPortalPageRequest(uri = "cms/news/share", inherit = true, result = "json-xstream")
public class CMSNewsShareService extends CMSSharedAbstraction {

    @Inject
    private CMSItemBO itemBO;

    @Override
    protected WebDataService service(List<String> firmShared, CMSFirm firm, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        // The configured CMSItemBO page size is passed to getPageSize along with the request
        // parameters.
        int pageSize = getPageSize(params, itemBO.getConfigure().getPage());
        int pageNumber = getPageNumber(params);
        // Turns a page number into a start offset: page 2 with a page size of 10 gives pageFrom
        // 20, and page 0 starts at 0.
        int pageFrom = pageNumber * pageSize;

        SearchDTO out = itemBO.querySharedPublished(// 
                action.getSiteID(), // 
                firmShared, // 
                getLanguage(action, params), // 
                categories(firmShared, action, params), // 
                pageFrom, // 
                pageSize);

        if (out == null) out = new SearchDTO();

        return new ObjectWebDataservice(out);
    }

}
