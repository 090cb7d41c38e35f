/*
 * Stores payment and refund transaction records in the "payment-transaction" collection. It
 * answers three lookups about them: an agent's sequence number, whether a code was refunded, and
 * which records fall in a time window.
 */
package com.inet.xportal.payment.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.payment.model.PaymentTransaction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "PaymentTransactionBO")
public class PaymentTransactionBO extends MagicContentBO<PaymentTransaction> {
    @Inject
    protected PaymentTransactionBO(MagicContentBF bf) {
        super(bf, "payment-transaction");
    }

    /**
     * find the max sequence of current agent
     * 
     * @param agentID
     */
    public int findSequenceByAgent(String agentID) throws WebOSBOException {
        // Filters by agent, keeps only created and sequenceID, and groups with MAX over created
        // and FIRST over sequenceID. An agent with no records gets 0, so a caller that adds one
        // numbers the first payment 1.
        PaymentTransaction transaction = super.load((QueryImpl) new QueryImpl().field("agentID").equal(agentID)
                .projection(new String[] { "created", "sequenceID" }).group(GroupOperator.MAX, new String[] { "created" })
                .group(GroupOperator.FIRST, new String[] { "sequenceID" }));

        if (transaction != null) {
            return transaction.getSequenceID();
        }

        return 0;
    }

    /**
     * is refunded for codeID
     * 
     * @param codeID
     */
    public boolean refunded(String codeID) throws WebOSBOException {
        // Any record with this codeID and paymentAction "refund" counts, so a single such record
        // is enough to return true.
        long count = super
                .count((QueryImpl) new QueryImpl().field("codeID").equal(codeID).field("paymentAction").equal("refund"));

        return count > 0;
    }

    public SearchDTO<PaymentTransaction> query(long fromDate, long toDate, int offset, int limit) throws WebOSBOException {
        // Both bounds are inclusive on created, which the pay flow writes as epoch milliseconds.
        return super.query((QueryImpl) new QueryImpl().field("created").greaterThanOrEq(fromDate).field("created")
                .lessThanOrEq(toDate).offset(offset).limit(limit));
    }

    @Override
    protected Class<PaymentTransaction> getClassConvetor() {
        return PaymentTransaction.class;
    }

}
