/*
 * Runs a paged keyword search over accounts for a firm administrator. It answers with a SearchDTO
 * even when the search returns null, putting an empty one in its place.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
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

@Named("globalaccountsearch")
@XPortalDataService(roles = "$firm_admin", description = "Account Global service")
@XPortalPageRequest(uri = "global/account/search", result = "json-xstream")
public class AccountGlobalSearchDataservice extends DataServiceMarker {

	@Inject
	private AccountBO accountBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		int pageNumber = getPageNumber(params);
		int pageSize = getPageSize(params);
		String keyword = XParamUtils.getString("keyword", params);
		// The second argument is an offset: with pageNumber 2 and pageSize 20, the search skips 40
		// rows. Only the keyword and paging are passed, with no firm or site prefix.
		SearchDTO rs = accountBO.globalSearch(keyword, pageSize * pageNumber, pageSize);
		if (rs == null) {
			rs = new SearchDTO();
		}
		return new ObjectWebDataservice(rs);
	}

}
