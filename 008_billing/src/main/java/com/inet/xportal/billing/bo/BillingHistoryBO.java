/*
 * Reads billing history records for one client within a time window; the base content class stores
 * them under the name billing-history in the CloudMngm content context. The report dataservice
 * builds the paging and time bounds from request parameters and passes them to queryByClient,
 * which filters on clientID and an inclusive transactionTime range.
 */
package com.inet.xportal.billing.bo;

import com.inet.xportal.billing.model.BillingHistory;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("BillingHistoryBO")
public class BillingHistoryBO extends MagicContentBO<BillingHistory>{

	@Inject
	public BillingHistoryBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "billing-history");
	}

	public SearchDTO<BillingHistory> queryByClient(String clientID,long from, long to, int skip, int count)throws WebOSBOException {
		Query query=new QueryImpl().field("clientID").equal(clientID);
		query=query.field("transactionTime").greaterThanOrEq(from);
		query=query.field("transactionTime").lessThanOrEq(to);
		// A negative skip adds no offset, and a count of zero or less adds no limit, so both
		// paging bounds are optional.
		if( skip >= 0 )
			query.offset(skip);
		if(count > 0)
			query.limit(count);
		return super.query((QueryImpl) query);
	}

	@Override
	protected Class<BillingHistory> getClassConvetor() {
		return BillingHistory.class;
	}

}
