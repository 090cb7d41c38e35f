/*
 * Searches the polls of the current firm's CMS by an optional keyword and the request language,
 * with optional paging, and returns the business object's SearchDTO unchanged as a JSON object.
 * Page size and page number come from the inherited helpers, and the row offset is derived from
 * them before the query.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSPollBO;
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

@Named("cmspollsearch")
@XPortalDataService(description = "Poll Search Service")
@XPortalPageRequest(uri = "cms/poll/search", inherit = true, result = "json-xstream")
public class CMSPollListService extends CMSContextAbstraction {

    @Inject
    private CMSPollBO pollBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String,Object> parameter) throws WebOSBOException {
        String kw = XParamUtils.getString("keyword", parameter);
        // A missing page size falls back to -1, which is passed on as the size and makes the
        // offset 0.
        int size = getPageSize(parameter, -1);
        int page = getPageNumber(parameter, 0);
        // The offset is page times size only for a positive size: page 2 with size 10 starts at
        // row 20, while size -1 starts at row 0 for any page.
        SearchDTO result = pollBO.queryByFirm(kw, getCMSPrefix(firm), getLanguage(action, parameter),
                (page * (size > 0 ? size : 0)),
                size);
        return new ObjectWebDataservice(result);
    }
}
