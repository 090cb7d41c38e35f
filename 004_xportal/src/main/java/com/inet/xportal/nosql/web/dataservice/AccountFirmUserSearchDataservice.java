/*
 * Searches accounts by keyword within the current web context, page by page, and returns them as
 * JSON at system/account/usersearch for $firm_user callers. service hands the request variables to
 * searchAccount, which reads keyword, page offset and page size from them and queries
 * AccountBO.queryBySite with a one-element context list. searchAccount is also marked with
 * ConvergeAnnotation and always returns a non-null SearchDTO.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("accountldaploadusersearch")
@XPortalDataService(description = "Account Firm service", roles = {
		"$firm_user" })
@XPortalPageRequest(result = "json-xstream", uri = "system/account/usersearch")
public class AccountFirmUserSearchDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory
			.getLogger(AccountFirmUserSearchDataservice.class);

	@Inject
	private AccountBO accountBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> variables) throws WebOSBOException {
		return new ObjectWebDataservice(this.searchAccount(null, variables));
	}

	@ConvergeAnnotation
	public SearchDTO<AccountDataModel> searchAccount(String firmPrefix, Map<String, Object> params) {
		logger.debug("Account is searching...");
		
		// The context comes from the cached web context and not from firmPrefix, so the null that
		// service passes changes nothing. Offset and size come from the inherited getPageOffset
		// and getPageSize.
		SearchDTO<AccountDataModel> result = this.accountBO
				.queryBySite(CollectionUtils.asList(WebContext.INSTANCE.cache().getWebContext()), XParamUtils.getString("keyword", params), getPageOffset(params), getPageSize(params));
		if (result == null) {
			result = new SearchDTO<AccountDataModel>();
		}

		return result;
	}

}
