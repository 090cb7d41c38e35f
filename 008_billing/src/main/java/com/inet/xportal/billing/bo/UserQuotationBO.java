/*
 * Stores and reads per-client service quotations under the name client-quotation in the CloudMngm
 * content context. The register dataservice adds quotations and the quota dataservice lists them
 * by client. loadByServiceOfClient matches both client and service to fetch a single quotation.
 */
package com.inet.xportal.billing.bo;

import com.inet.xportal.billing.model.UserQuotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("BillingUserQuotationBO")
public class UserQuotationBO extends MagicContentBO<UserQuotation> {

	@Inject
	public UserQuotationBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "client-quotation");
	}

	@Override
	public String add(UserQuotation qo) throws WebOSBOException {
		// The base add receives clientID and serviceID as extra field names along with the
		// quotation. The register service stores the returned string as the quotation's uuid.
		return super.add(qo, new String[] { "clientID", "serviceID" });
	}

	public SearchDTO<UserQuotation> queryByClient(String clientID)throws WebOSBOException {
		Query query=new QueryImpl().field("clientID").equal(clientID);
		return super.query((QueryImpl) query);
	}
	
	public UserQuotation loadByServiceOfClient(String clientID, String serviceID)throws WebOSBOException {
		Query query=new QueryImpl().field("clientID").equal(clientID);
		query=query.field("serviceID").equal(serviceID);
		return super.load((QueryImpl) query);
	}

	@Override
	protected Class<UserQuotation> getClassConvetor() {
		return UserQuotation.class;
	}

	
}
