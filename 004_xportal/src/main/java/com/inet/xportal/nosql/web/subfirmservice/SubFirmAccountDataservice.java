/*
 * Lists the accounts of the current firm context one page at a time, optionally filtered by a
 * keyword. It builds a query on firmContext and adds a username-or-fullname match when a keyword
 * is given. It then applies paging, lets SiteProfileUtil.multiappBuilder adjust the query, and
 * runs it through AccountBO. A null result becomes an empty SearchDTO.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Sub-firm account list
 * 
 */
@Named("subfirmaccountlist")
@XPortalDataService(roles = { "$sub_admin" }, description = "SubFirm service")
@XPortalPageRequest(uri = "subfirm/account/list", inherit = true, result = "json-xstream")
public class SubFirmAccountDataservice extends SubFirmBaseAbstraction {
    @Inject
    private AccountBO accountBO;

    @Override
    protected WebDataService service(SubFirmProfile profile, AbstractBaseAction instance, Map<String, Object> rawData)
            throws WebOSBOException {
        // Page numbers count from zero: page 2 with size 20 gives offset 40, which returns rows 40
        // to 59.
        int startIndex = getPageNumber(rawData);
        int limit = getPageSize(rawData);
        Query q = (Query) new QueryImpl().field("firmContext").equal(getFirmContext(instance));
        String keyword = XParamUtils.getString("keyword", rawData);
        if (StringUtils.hasLength(keyword)) {
            // A match on either field is enough; the whole or-group is then and-ed with the firm
            // filter.
            q.and(q.or((Criteria) q.criteria("username").like(keyword),
                    (Criteria) q.criteria("fullname").like(keyword)));
        }
        // A size of zero or less sets no limit and no offset, so every matching account comes
        // back. A negative page with a positive size keeps the limit but starts at the first row.
        if (limit > 0) {
            q.limit(limit);
            if (startIndex >= 0) {
                q.offset(startIndex * limit);
            }
        }
        // Runs before the query executes, so any criteria it adds take part in the search.
        SiteProfileUtil.multiappBuilder(q);
        SearchDTO searching = accountBO.query((QueryImpl) q);
        if (searching == null) {
            searching = new SearchDTO();
        }
        return new ObjectWebDataservice<SearchDTO>(searching);
    }
}
