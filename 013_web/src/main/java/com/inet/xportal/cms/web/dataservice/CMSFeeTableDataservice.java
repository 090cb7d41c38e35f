/*
 * Lists the firm's invoice rates for cms/tablefee/list and is declared with the $firm_user role.
 * It extends AuthorContextAbstraction directly rather than CMSFeeTableAbstraction, so no uuid
 * parameter is required.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSInvoiceRateBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * CMS Fee table data service class
 *
 */
@Named("cmstablefeelist")
@XPortalDataService(roles = {"$firm_user"}, description = "CMS Table Fee service")
@XPortalPageRequest(uri = "cms/tablefee/list", inherit = true, result = "json-xstream")
public class CMSFeeTableDataservice extends AuthorContextAbstraction {

	@Inject
	private CMSInvoiceRateBO feetableBO;

	@Override
	protected WebDataService biz(final CMSFirm firm, final AbstractBaseAction action, final Map<String, Object> req)
			throws WebOSBOException {
		// The query is scoped only by the firm's CMS prefix, and a null result becomes an empty
		// SearchDTO so the response is never empty.
		SearchDTO dto = feetableBO.query(getCMSPrefix(firm));
		if (dto == null) {
			dto = new SearchDTO();
		}
		return new ObjectWebDataservice(dto);
	}

}
