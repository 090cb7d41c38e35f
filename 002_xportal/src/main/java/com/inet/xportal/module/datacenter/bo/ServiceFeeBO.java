package com.inet.xportal.module.datacenter.bo;

import com.inet.xportal.module.web.data.PriceType;
import com.inet.xportal.module.web.model.ServiceFee;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The Class ServiceFeeBO.
 */
@Named("ServiceFeeBO")
public class ServiceFeeBO extends MagicContentBO<ServiceFee> implements
	BeanInitiateInvoke {

    /** The policy bo. */
    @Inject
    private PricePolicyBO policyBO;

    /**
     * Gets the policy.
     *
     * @return the policy
     */
    public PricePolicyBO getPolicy() {
	return policyBO;
    }

    /**
     * Instantiates a new service fee bo.
     * 
     * @param bf
     *            the bf
     */
    @Inject
    public ServiceFeeBO(
	    @ContentContext(context = "CloudMngm") MagicContentBF bf) {
	super(bf, "cloudms-service-fee");
    }

    /**
     * Creates the payment.
     * 
     * @param policyID
     *            the policy id
     * @param servicePackage
     *            the service package
     * @param firmUUID
     *            the firm uuid
     * @param solutionID
     *            the solution id
     * @param solutionType
     *            the solution type
     * @param expired
     *            the expired
     * @return the service fee
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public ServiceFee createPayment(final String policyID,
	    final boolean servicePackage, final String firmUUID,
	    final String solutionID, PriceType solutionType, long expired)
	    throws WebOSBOException {
	// Earlier fees for the same policy and firm are removed first, so each pair keeps only the
	// newest payment.
	Query query = new QueryImpl()
		.field("policyID").equal(policyID)
		.field("organId").equal(firmUUID);
	super.remove((QueryImpl) query);
	final ServiceFee fee = new ServiceFee();
	fee.setOrganId(firmUUID);
	fee.setPolicyID(policyID);
	fee.setServicePackage(servicePackage);
	fee.setTransactionID(solutionID);
	fee.setPaidStarted(System.currentTimeMillis());
	// Without a solution type the fee is recorded as ONETIME with paidExpired 0, and the given
	// expiry is ignored.
	if (solutionType != null) {
	    fee.setType(solutionType.name());
	    fee.setPaidExpired(expired);
	} else {
	    fee.setType(PriceType.ONETIME.name());
	    // A paidExpired of 0 never falls in the expiredRemain window, so one-time fees are never
	    // reported as expiring.
	    fee.setPaidExpired(0);
	}
	// The uuid returned by add is copied back so the caller receives the stored identity.
	fee.setUuid(super.add(fee));
	return fee;
    }

    /**
     * Expired remain.
     * 
     * @param dayremain
     *            the dayremain
     * @return the search dto
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public SearchDTO<ServiceFee> expiredRemain(final int dayremain)
	    throws WebOSBOException {
	Calendar cal = Calendar.getInstance();
	long start = cal.getTimeInMillis();
	// The window is (now, now + dayremain days]. For example, a dayremain of 7 finds fees expiring
	// within the coming week. A negative value gives an empty range.
	cal.add(Calendar.DAY_OF_YEAR, dayremain);
	Query query = new QueryImpl()
		.field("paidExpired").greaterThan(start)
		.field("paidExpired").lessThanOrEq(cal.getTimeInMillis());
	return super.query((QueryImpl) query);
    }

    /**
     * Removes the by organ id.
     * 
     * @param organId
     *            the organ id
     * @throws WebOSBOException
     *             the web os bo exception
     */
    @ActionDependAnnotation(type = "firmRemoveOrganId")
    public void removeByOrganId(final String organId) throws WebOSBOException {
	// This removes every fee of the firm, whatever its policy.
	Query query = new QueryImpl()
		.field("organId").equal(organId);
	super.remove((QueryImpl) query);
    }

    /**
     * Removes the by transaction.
     * 
     * @param transactionId
     *            the transaction id
     * @throws WebOSBOException
     *             the web os bo exception
     */
    @ActionDependAnnotation(type = "transactionRemove")
    public void removeByTransaction(String transactionId)
	    throws WebOSBOException {
	// This removes every fee created under this transaction id, which createPayment stores as
	// transactionID.
	super.remove((QueryImpl) new QueryImpl()
		.field("transactionID").equal(transactionId));
    }

    /**
     * Fee by org.
     * 
     * @param firmUUID
     *            the firm uuid
     * @return the search dto
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public SearchDTO<ServiceFee> feeByOrg(final String firmUUID)
	    throws WebOSBOException {
	Query query = new QueryImpl().field("organId")
		.equal(firmUUID);
	return super.query((QueryImpl) query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() {
	this.ensureIndex("organId");
	this.ensureIndex("transactionID");
	this.ensureIndex("paidExpired");
	// This index serves the policy-plus-firm removal in createPayment.
	this.ensureIndex("organId,policyID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<ServiceFee> getClassConvetor() {
	return ServiceFee.class;
    }
}
