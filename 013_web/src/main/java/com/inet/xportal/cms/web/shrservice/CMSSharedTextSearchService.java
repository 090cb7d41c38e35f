/*
 * Runs a text search over published items from the firms sharing with the current firm and from
 * the current firm itself. It returns the page CMSItemBO gives back, or an empty SearchDTO when
 * that is null.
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

@Named("cmssharedtextsearch")
@XPortalDataService(description = "CMS Shared Text Search service")
@XPortalPageRequest(uri = "cms/shared/textsearch", inherit = true, result = "json-xstream")
public class CMSSharedTextSearchService extends CMSSharedAbstraction {

    @Inject
    private CMSItemBO itemBO;

    @Override
    protected WebDataService service(List<String> firmShared, CMSFirm firm, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {

        // Adds the current firm's own prefix to the list in place before the category lookup, so
        // categories are resolved over the shared firms and the current firm together.
        firmShared.add(getCMSPrefix(firm));
        // The request page number goes straight in as the query's start argument; 0 and 20 are
        // passed to the page-number and page-size getters.
        SearchDTO out = itemBO.querySharedPublished( //
                action.getSiteID(), //
                firmShared, //
                getLanguage(action, params), //
                categories(firmShared, action, params), //
                getPageNumber(params, 0), //
                getPageSize(params, 20));

        if (out == null) return new ObjectWebDataservice(new SearchDTO());

        return new ObjectWebDataservice(out);
    }

}
