/*
 * Records payment transactions in the "payment-transaction" collection and answers totals and
 * listings over completed payments. Each report pair filters on paymentAction PAID, responseText
 * COMPLETED and a year, and adds further filters only when their argument is set. The float form
 * sums amount through amountBuilder; the SearchDTO form lists newest first without the detail
 * field and applies paging. The month filter relies on the year and month that add derives from
 * paidTime. Removals, including durtyClean's purge of stale unanswered transactions, notify the
 * "transactionRemove" dependency with each transactionId, and init declares indexes covering these
 * filter combinations.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.common.utils.DateUtil;
import com.inet.xportal.module.web.data.PaymentAction;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.DependencyServiceManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.util.JSONUtil;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("PaymentTransactionBO")
public class PaymentTransactionBO extends MagicContentBO<PaymentTransaction> implements BeanInitiateInvoke {

	@Inject
	protected PaymentTransactionBO(@ContentContext(context = "CloudMngm") MagicContentBF paymentTransactionBF) {
		super(paymentTransactionBF, "payment-transaction");
	}

	/**
	 * Derives year and month from paidTime in the default time zone; Calendar.MONTH is zero-based,
	 * so a paidTime in March gives month 3. These fields feed the year and month filters of every
	 * report below.
	 */
	@Override
	public String add(final PaymentTransaction paymentTransaction) throws WebOSBOException {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(paymentTransaction.getPaidTime());
		paymentTransaction.setYear(calendar.get(Calendar.YEAR));
		paymentTransaction.setMonth(calendar.get(Calendar.MONTH) + 1);
		return super.add(paymentTransaction);
	}

	/**
	 * Stores a charge made through a payment method (025 payment).
	 */
	public String add(final com.inet.xportal.payment.model.PaymentTransaction transaction) throws WebOSBOException {
		try {
			// Writes the payment module's transaction straight through the business facade as
			// JSONDB, without the year and month derivation of the other add; any failure is
			// rethrown as WebOSBOException.
			return getBusinessFacade().add(getMagic(), "", JSONUtil.getJSONDB(transaction));
		} catch (Exception e) {
			throw new WebOSBOException(e);
		}
	}

	/**
	 * find the max sequence of current agent (025 payment)
	 */
	public int findSequenceByAgent(String agentID) throws WebOSBOException {
		// Filters to the agent's transactions and asks the store to group with MAX on created and
		// FIRST on sequenceID; the result is the sequenceID of the first returned item, or 0 when
		// the agent has none.
		List<com.inet.xportal.payment.model.PaymentTransaction> items = super.query((QueryImpl) new QueryImpl()
				.field("agentID").equal(agentID).projection(new String[] { "created", "sequenceID" })
				.group(GroupOperator.MAX, new String[] { "created" }).group(GroupOperator.FIRST, new String[] { "sequenceID" }),
				com.inet.xportal.payment.model.PaymentTransaction.class).getItems();
		return items.isEmpty() ? 0 : items.get(0).getSequenceID();
	}

	public PaymentTransaction loadTransaction(final String paidFirmID, final String UUID) {
		// The UUID is converted with BaseDBStore.getId to match the stored _id, and paidFirmID
		// must match as well, so the lookup is scoped to that firm.
		return super.load((QueryImpl) (Query) ((Query) new QueryImpl().field("paidFirmID").equal(paidFirmID))
				.field("_id").equal(BaseDBStore.getId(UUID)));
	}

	public PaymentTransaction paymentVerify(final String payeerID, final String transactionID) {
		// Fetches only responseID and responseText for the transaction; payeerID narrows the match
		// only when it is non-empty.
		final Query query = ((Query) new QueryImpl().field("transactionId").equal(transactionID))
				.retrievedFields(true, "responseID", "responseText");
		if (StringUtils.hasLength(payeerID)) {
			query.field("payeerID").equal(payeerID);
		}
		return super.load((QueryImpl) query);
	}

	public PaymentTransaction loadTransaction(String transactionId) {
		return super.load((QueryImpl) (Query) new QueryImpl().field("transactionId").equal(transactionId));
	}

	public float debit(final String payeerID, final String firmCode, final int year, final int month)
			throws WebOSBOException {
		// Sums completed PAID amounts charged to payeerID in the given year. firmCode narrows only
		// when non-empty and month only when above zero, so month 0 totals the whole year.
		final Query<JSONDB> m = ((Query) ((Query) ((Query) ((Query) new QueryImpl().field("paymentAction")
				.equal(PaymentAction.PAID.name())).field("responseText").equal(PaymentStatus.COMPLETED.name()))
				.field("year").equal(year)).field("payeerID").equal(payeerID)).projection("amount")
				.group(GroupOperator.SUM, "amount");
		if (StringUtils.hasLength(firmCode)) {
			m.field("firmCode").equal(firmCode);
		}
		if (month > 0) {
			m.field("month").equal(month);
		}
		return this.amountBuilder(m);
	}

	public SearchDTO<PaymentTransaction> debit(final String payeerID, final String firmCode, final int year,
			final int month, final int offset, final int max) throws WebOSBOException {
		// Same filters as the summing debit, listed by paidTime descending with the detail field
		// left out; offset is applied when 0 or more and max only when above zero, so max 0 sets
		// no limit.
		final Query<JSONDB> m = ((Query) ((Query) ((Query) ((Query) new QueryImpl().field("responseText")
				.equal(PaymentStatus.COMPLETED.name())).field("paymentAction").equal(PaymentAction.PAID.name()))
				.field("year").equal(year)).field("payeerID").equal(payeerID)).order("-paidTime")
				.retrievedFields(false, "detail");
		if (StringUtils.hasLength(firmCode)) {
			m.field("firmCode").equal(firmCode);
		}
		if (month > 0) {
			m.field("month").equal(month);
		}
		if (offset >= 0) {
			m.offset(offset);
		}
		if (max > 0) {
			m.limit(max);
		}
		return super.query((QueryImpl) m);
	}

	public float owndebit(final String firmCode, final String payeerID, final int year, final int month)
			throws WebOSBOException {
		// Mirror of debit from the firm side: firmCode is required and payeerID becomes the
		// optional filter.
		final Query<JSONDB> m = ((Query) ((Query) ((Query) ((Query) new QueryImpl().field("paymentAction")
				.equal(PaymentAction.PAID.name())).field("responseText").equal(PaymentStatus.COMPLETED.name()))
				.field("year").equal(year)).field("firmCode").equal(firmCode)).projection("amount")
				.group(GroupOperator.SUM, "amount");
		if (StringUtils.hasLength(payeerID)) {
			m.field("payeerID").equal(payeerID);
		}
		if (month > 0) {
			m.field("month").equal(month);
		}
		return this.amountBuilder(m);
	}

	public SearchDTO<PaymentTransaction> owndebit(final String firmCode, final String payeerID, final int year,
			final int month, final int offset, final int max) throws WebOSBOException {
		// Listing form of owndebit, with the same ordering, field exclusion and paging rules as
		// the debit listing.
		final Query<JSONDB> m = ((Query) ((Query) ((Query) ((Query) new QueryImpl().field("firmCode").equal(firmCode))
				.field("responseText").equal(PaymentStatus.COMPLETED.name())).field("paymentAction")
				.equal(PaymentAction.PAID.name())).field("year").equal(year)).order("-paidTime")
				.retrievedFields(false, "detail");
		if (StringUtils.hasLength(payeerID)) {
			m.field("payeerID").equal(payeerID);
		}
		if (month > 0) {
			m.field("month").equal(month);
		}
		if (offset >= 0) {
			m.offset(offset);
		}
		if (max > 0) {
			m.limit(max);
		}
		return super.query((QueryImpl) m);
	}

	public float payment(final String paidFirmID, final String firmCode, final String paymentMethod, final int year,
			final int month) throws WebOSBOException {
		// Sums completed PAID amounts for paidFirmID in the year, optionally narrowed by
		// paymentMethod, firmCode and month.
		final Query<JSONDB> m = ((Query) ((Query) ((Query) ((Query) new QueryImpl().field("paidFirmID")
				.equal(paidFirmID)).field("paymentAction").equal(PaymentAction.PAID.name())).field("responseText")
				.equal(PaymentStatus.COMPLETED.name())).field("year").equal(year)).projection("amount")
				.group(GroupOperator.SUM, "amount");
		if (StringUtils.hasLength(paymentMethod)) {
			m.field("paymentMethod").equal(paymentMethod);
		}
		if (StringUtils.hasLength(firmCode)) {
			m.field("firmCode").equal(firmCode);
		}
		if (month > 0) {
			m.field("month").equal(month);
		}
		return this.amountBuilder(m);
	}

	public SearchDTO<PaymentTransaction> payment(final String paidFirmID, final String firmCode,
			final String paymentMethod, final int year, final int month, final int offset, final int max)
			throws WebOSBOException {
		// Listing form of payment; each optional filter is applied under the same rules as in its
		// summing twin.
		final Query<JSONDB> m = ((Query) ((Query) ((Query) ((Query) new QueryImpl().field("paidFirmID")
				.equal(paidFirmID)).field("responseText").equal(PaymentStatus.COMPLETED.name())).field("paymentAction")
				.equal(PaymentAction.PAID.name())).field("year").equal(year)).order("-paidTime")
				.retrievedFields(false, "detail");
		if (StringUtils.hasLength(paymentMethod)) {
			m.field("paymentMethod").equal(paymentMethod);
		}
		if (StringUtils.hasLength(firmCode)) {
			m.field("firmCode").equal(firmCode);
		}
		if (month > 0) {
			m.field("month").equal(month);
		}
		if (offset >= 0) {
			m.offset(offset);
		}
		if (max > 0) {
			m.limit(max);
		}
		return super.query((QueryImpl) m);
	}

	public float ownpayment(final String firmCode, final String paidFirmID, final List<String> paymentMethod,
			final int year, final int month) throws WebOSBOException {
		// Totals amounts for firmCode whose paymentMethod is any entry of the given list;
		// paidFirmID and month are optional filters.
		final Query<JSONDB> m = ((Query) ((Query) ((Query) ((Query) ((Query) new QueryImpl().field("paymentMethod")
				.in(paymentMethod)).field("firmCode").equal(firmCode)).field("responseText")
				.equal(PaymentStatus.COMPLETED.name())).field("paymentAction").equal(PaymentAction.PAID.name()))
				.field("year").equal(year)).projection("amount").group(GroupOperator.SUM, "amount");
		if (StringUtils.hasLength(paidFirmID)) {
			m.field("paidFirmID").equal(paidFirmID);
		}
		if (month > 0) {
			m.field("month").equal(month);
		}
		return this.amountBuilder(m);
	}

	public SearchDTO<PaymentTransaction> ownpayment(final String firmCode, final String paidFirmID,
			final List<String> paymentMethod, final int year, final int month, final int offset, final int max)
			throws WebOSBOException {
		// Listing form of ownpayment, newest paidTime first, without detail, paged like the other
		// listings.
		final Query<JSONDB> m = ((Query) ((Query) ((Query) ((Query) ((Query) new QueryImpl().field("paymentMethod")
				.in(paymentMethod)).field("firmCode").equal(firmCode)).field("responseText")
				.equal(PaymentStatus.COMPLETED.name())).field("paymentAction").equal(PaymentAction.PAID.name()))
				.field("year").equal(year)).order("-paidTime").retrievedFields(false, "detail");
		if (StringUtils.hasLength(paidFirmID)) {
			m.field("paidFirmID").equal(paidFirmID);
		}
		if (month > 0) {
			m.field("month").equal(month);
		}
		if (offset >= 0) {
			m.offset(offset);
		}
		if (max > 0) {
			m.limit(max);
		}
		return super.query((QueryImpl) m);
	}

	public List<String> paymentFirmCode(final String firmCode) throws WebOSBOException {
		// Distinct paidFirmID values of the firm's PAID transactions, whatever their responseText.
		return super.distinct("paidFirmID", (QueryImpl) (Query) ((Query) new QueryImpl().field("firmCode")
				.equal(firmCode)).field("paymentAction").equal(PaymentAction.PAID.name()));
	}

	public List<String> debitFirmCode(final String firmCode) throws WebOSBOException {
		// Distinct payeerID values of the firm's PAID transactions, whatever their responseText.
		return super.distinct("payeerID", (QueryImpl) (Query) ((Query) new QueryImpl().field("firmCode")
				.equal(firmCode)).field("paymentAction").equal(PaymentAction.PAID.name()));
	}

	public float deduction(String payeerID) throws WebOSBOException {
		// Totals completed PAID transactions of payeerID flagged as deductions, limited to the
		// current year from DateUtil.
		final Query<JSONDB> m = ((Query) ((Query) ((Query) ((Query) ((Query) new QueryImpl().field("payeerID")
				.equal(payeerID)).field("deduction").equal(true)).field("paymentAction")
				.equal(PaymentAction.PAID.name())).field("responseText").equal(PaymentStatus.COMPLETED.name()))
				.field("year").equal(DateUtil.getCurrentYear())).projection("amount")
				.group(GroupOperator.SUM, "amount");
		return this.amountBuilder(m);
	}

	/**
	 * Runs the grouped query raw and adds up the amount of every returned row. A null result or a
	 * zero total gives 0, and a row whose amount XParamUtils cannot read counts as 0f; for
	 * example, rows with amounts 10.5 and 4 return 14.5.
	 */
	private float amountBuilder(final Query<JSONDB> m) {
		float amount = 0;
		final SearchResult<JSONDB> result = super.rawQuery((QueryImpl) m);
		if (result != null && result.getTotal() > 0) {
			for (JSONDB paymentDb : result.getItems()) {
				amount = amount + XParamUtils.getFloat(paymentDb.get("amount"), 0f);
			}
		}
		return amount;
	}

	public void durtyClean() throws WebOSBOException {
		final Calendar calendar = Calendar.getInstance();
		// The cutoff is one hour before now; only transactions still at responseID NOTHING with
		// paidTime at or before it are purged.
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		final Query m = (Query) ((Query) new QueryImpl().field("responseID").equal(PaymentStatus.NOTHING.name()))
				.field("paidTime").lessThanOrEq(calendar.getTimeInMillis());
		// Transaction ids are collected before the remove because the rows are gone afterwards;
		// when none match, nothing is removed or notified.
		final List<String> transactionL = super.distinct("transactionId", (QueryImpl) m);
		if (!CollectionUtils.isEmpty(transactionL)) {
			super.remove((QueryImpl) m);
			for (String transactionId : transactionL) {
				DependencyServiceManager.INSTANCE.dependency("transactionRemove", new Object[] {transactionId});
			}
		}
	}

	/**
	 * Loads the entity first so the removal can publish its transactionId; a UUID that loads
	 * nothing is ignored by the entity overload.
	 */
	@Override
	public void remove(final String UUID) throws WebOSBOException {
		this.remove(this.load(UUID));
	}

	public void remove(final PaymentTransaction entity) throws WebOSBOException {
		if (entity != null) {
			super.remove(entity.getUuid());
			// Listeners of "transactionRemove" receive the transactionId, not the record uuid.
			DependencyServiceManager.INSTANCE.dependency("transactionRemove", new Object[] {entity.getTransactionId()});
		}
	}

	@Override
	protected Class<PaymentTransaction> getClassConvetor() {
		return PaymentTransaction.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return children;
	}

	/**
	 * The nested fields pairFirm, payeer and detail are handed to the base through
	 * childrenConvertMap as JSONObject values.
	 */
	private final static Map<String, Class<?>> children;
	static {
		children = new HashMap<String, Class<?>>();
		children.put("pairFirm", JSONObject.class);
		children.put("payeer", JSONObject.class);
		children.put("detail", JSONObject.class);
	}

	@Override
	public void init() {
		super.ensureIndex("transactionId");
		super.ensureIndex("paidFirmID");
		super.ensureIndex("responseID,paidTime");
		super.ensureIndex("paymentAction,year,month");
		super.ensureIndex("paymentAction,paymentMethod,year,month");
		super.ensureIndex("paidFirmID,paymentAction");
		super.ensureIndex("paidFirmID,paymentAction,responseText,year,month");
		super.ensureIndex("paidFirmID,paymentAction,responseText,paymentMethod,firmCode,year,month");
		super.ensureIndex("payeerID");
		super.ensureIndex("payeerID,transactionId");
		super.ensureIndex("payeerID,paymentAction,responseText,year,month");
		super.ensureIndex("payeerID,paymentAction,responseText,paymentMethod,firmCode,year,month");
		super.ensureIndex("payeerID,paymentAction,responseText,deduction,year");
		super.ensureIndex("paymentAction,responseText,paymentMethod,firmCode,year,month");
	}

}
