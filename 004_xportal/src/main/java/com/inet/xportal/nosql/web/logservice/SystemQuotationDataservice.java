/*
 * Builds a storage quota report. It reads every quotation report item and turns each into a
 * QuotationDTO. The SYSTEM entry is size-converted on its own. Any other user code is matched to
 * an account in the caller's site, which supplies the user quota, while the system quota comes
 * from the web context cache. Items with no matching account are left out.
 */
package com.inet.xportal.nosql.web.logservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.QuotationReportBO;
import com.inet.xportal.nosql.web.data.QuotationDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.analysis.web.model.QuotationReport;
import com.inet.xportal.nosql.web.util.QuotationUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * System quotation dataservice
 */
@Named("systemquotaview")
@XPortalDataService(roles = "$analysis_admin", description = "Quotation service")
@XPortalPageRequest(uri = "systemquota/view", result = "json-xstream")
public class SystemQuotationDataservice extends DataServiceMarker {

	@Inject
	private QuotationReportBO quotationBO;

	@Inject
	private AccountBO accountBO;

	@Override
	protected WebDataService service(AbstractBaseAction base,
			Map<String, Object> param) throws WebOSBOException {
		List<QuotationDTO> list = new ArrayList<QuotationDTO>();
		SearchDTO data = quotationBO.query();
		// A null result and a total of zero or less both yield an empty list rather than an error.
		if (data == null || data.getTotal() <= 0) {
			return new ListWebDataservice(list);
		}
		// The items are cast to QuotationReport without a check, so any other element type fails
		// here with a ClassCastException.
		for (QuotationReport modify : (List<QuotationReport>) data.getItems()) {
			QuotationDTO out = new QuotationDTO();
			out.setUsercode(modify.getUsercode());
			// the system-wide entry has no account behind it
			if ("SYSTEM".equals(modify.getUsercode())) {
				// The true flag selects the system form of unit conversion, and no quota fields
				// are set for this entry.
				QuotationUtil.unitConvert(out, modify.getSize(), true);
				list.add(out);
				continue;
			}
			// The lookup is limited to the caller's site prefix, so a user code from another site
			// finds no account.
			AccountDataModel account = accountBO.loadByUserPrefix(modify.getUsercode(), base.getSitePrefix());
			if(account == null) {
				// Items without an account are dropped silently. For example, three items (SYSTEM,
				// one with an account, one without) give a list of two.
				continue;
			}
			out.setUserQuota(account.getQuota());
			out.setSystemQuota(WebContext.INSTANCE.cache().getQuotation());
			QuotationUtil.unitConvert(out, modify.getSize(), false);
			list.add(out);
		}
		return new ListWebDataservice(list);
	}

}
