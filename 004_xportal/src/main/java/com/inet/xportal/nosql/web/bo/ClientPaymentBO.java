/*
 * Accesses client payment method records in the icloudplatform-payment-method collection. It adds
 * a single lookup by payment type on top of the generic MagicContentBO operations.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.ClientPayment;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ClientPaymentBO")
public class ClientPaymentBO extends MagicContentBO<ClientPayment> {

	@Inject
	public ClientPaymentBO(MagicContentBF magicContentBF) {
		super(magicContentBF, "icloudplatform-payment-method");
	}

	public ClientPayment loadByPaymentType(String payment)
			throws WebOSBOException {
		// Matches paymentType exactly and returns what MagicContentBO.load gives for that query.
		Query<JSONDB> query = new QueryImpl().field("paymentType")
				.equal(payment);
		return super.load((QueryImpl) query);
	}

	@Override
	protected Class<ClientPayment> getClassConvetor() {
		return ClientPayment.class;
	}
}
