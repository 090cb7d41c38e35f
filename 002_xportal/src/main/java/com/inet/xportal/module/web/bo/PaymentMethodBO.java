/*
 * Manages payment method records per firm in the "payment-method" collection, and also reads the
 * same collection as the payment module's PaymentMethod type. add keeps one entry per firmCode and
 * method pair by reusing loadByMethod. The query and methods calls list entries or distinct
 * methods by firm, and paymentUsed scans every entry for the active primary one. init indexes
 * firmCode alone and firmCode with method to match these lookups.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.PaymentMethod;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("PaymentMethodBO")
public class PaymentMethodBO extends MagicContentBO<PaymentMethod> implements BeanInitiateInvoke {

	@Inject
	protected PaymentMethodBO(@ContentContext(context = "CloudMngm") MagicContentBF paymentMethodBF) {
		super(paymentMethodBF, "payment-method");
	}

	/**
	 * A missing or empty firmCode defaults to "CLOUD-MNGM" before the duplicate check, so unscoped
	 * methods share that firm's key; an existing (firmCode, method) entry is returned by uuid and
	 * nothing new is stored.
	 */
	@Override
	public String add(final PaymentMethod paymentMethod) throws WebOSBOException {
		if (!StringUtils.hasLength(paymentMethod.getFirmCode())) {
			paymentMethod.setFirmCode("CLOUD-MNGM");
		}
		final PaymentMethod paymentMethodOld = loadByMethod(paymentMethod.getFirmCode(), paymentMethod.getMethod());
		if (paymentMethodOld != null) {
			return paymentMethodOld.getUuid();
		}
		return super.add(paymentMethod);
	}

	public PaymentMethod loadByMethod(final String firmCode, final String method) throws WebOSBOException {
		return super.load((QueryImpl) (Query) ((Query) new QueryImpl().field("firmCode").equal(firmCode))
				.field("method").equal(method));
	}

	public SearchDTO<PaymentMethod> query(String firmCode) throws WebOSBOException {
		return super.query((QueryImpl) (Query) new QueryImpl().field("firmCode").equal(firmCode));
	}

	public List<String> methods(String firmCode) throws WebOSBOException {
		return super.distinct("method", (QueryImpl) (Query) new QueryImpl().field("firmCode").equal(firmCode));
	}

	public SearchDTO<PaymentMethod> query(int offset, int max) throws WebOSBOException {
		// Only firmCode and method are fetched; a negative offset, or a max of zero or less,
		// leaves that paging bound unset.
		final Query m = new QueryImpl().retrievedFields(true, "firmCode", "method");
		if (offset >= 0) {
			m.offset(offset);
		}
		if (max > 0) {
			m.limit(max);
		}
		return super.query((QueryImpl) m);
	}

	/**
	 * A merchant account of a payment method (025 payment), whatever the firm.
	 */
	public com.inet.xportal.payment.model.PaymentMethod loadByMethod(String method) throws WebOSBOException {
		// Matches on method alone across all firms and returns the first hit, or null when none
		// match.
		List<com.inet.xportal.payment.model.PaymentMethod> items = super.query(
				(QueryImpl) new QueryImpl().field("method").equal(method),
				com.inet.xportal.payment.model.PaymentMethod.class).getItems();
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * Find the active payment method (the primary merchant account not expired)
	 */
	public com.inet.xportal.payment.model.PaymentMethod paymentUsed() throws WebOSBOException {
		List<com.inet.xportal.payment.model.PaymentMethod> items = super.query(new QueryImpl(),
				com.inet.xportal.payment.model.PaymentMethod.class).getItems();
		// Returns the first entry in query order that is primary and not expired; null if no entry
		// qualifies.
		for (com.inet.xportal.payment.model.PaymentMethod method : items) {
			if (method.isPrimary() && !method.isExpired()) {
				return method;
			}
		}
		return null;
	}

	@Override
	protected Class<PaymentMethod> getClassConvetor() {
		return PaymentMethod.class;
	}

	@Override
	public void init() {
		ensureIndex("firmCode");
		ensureIndex("firmCode,method");
	}

}
