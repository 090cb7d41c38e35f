/*
 * Queries design pages and returns a SearchDTO. A non-empty pages parameter selects queryPage with
 * that value; otherwise queryByType is called with the type parameter, which defaults to an empty
 * string. A null result is replaced by a new SearchDTO, so the response never wraps null.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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

import org.apache.shiro.util.StringUtils;

/**
 * Query page list.
 *
 *
 */
@Named("designpagelist")
@XPortalDataService(roles = "$firm_designer", description = "Page design service")
@XPortalPageRequest(uri = "design/page/list", inherit = true, result = "json-xstream")
public class DesignPageDataservice extends DataServiceMarker {

    /**
     * Dao for DesignPage
     */
    @Inject
    private DesignPageBO pageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String pages = XParamUtils.getString("pages", params, "");
        SearchDTO search;
        // pages takes precedence: when it has length, the type parameter is not read at all.
        if (StringUtils.hasLength(pages)) {
            search = pageBO.queryPage(pages);
        } else {
            // With neither parameter given, queryByType receives an empty string rather than null.
            search = pageBO.queryByType(XParamUtils.getString("type", params, ""));
        }
        if (search == null) {
            search = new SearchDTO();
        }
        return new ObjectWebDataservice(search);
    }
}
