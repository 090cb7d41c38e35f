/*
 * Keeps running request and session totals per firm context in "icloudplatform-request-counter".
 * updateCount merges each incoming message into the firm's single record, creating it on first
 * use, and count reads that record back.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.message.RequestCountMessage;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("RequestCountBO")
public class RequestCountBO extends MagicContentBO<RequestCountMessage> {

    @Inject
    protected RequestCountBO(@ContentContext(context = "CloudFirm") final MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-request-counter");
    }

    /**
     * The counts in the message are added to the stored ones. For example, a stored 10 requests
     * and 2 sessions plus a message of 5 and 1 gives 15 and 3.
     */
    public void updateCount(RequestCountMessage message) throws WebOSBOException {
        // An empty firm context is replaced by the current web context, and this sets the field on
        // the caller's message object too.
        if (!StringUtils.hasLength(message.getFirmContext())) {
            message.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
        }
        RequestCountMessage count = super.load(new QueryImpl().field("firmContext").equal(message.getFirmContext()));
        // The first message for a firm is stored as is, so its counts become the starting totals.
        if (count == null) {
            count = new RequestCountMessage();
            count.setFirmContext(message.getFirmContext());
            count.setRequestCount(message.getRequestCount());
            count.setSessionCount(message.getSessionCount());
            super.add(count);
        } else {
            count.setRequestCount(count.getRequestCount() + message.getRequestCount());
            count.setSessionCount(count.getSessionCount() + message.getSessionCount());
            super.update(count.getUuid(), count);
        }
    }

    /**
     * Returns whatever the base load returns when no record exists yet for the firm. updateCount
     * treats that result as null.
     */
    public RequestCountMessage count(String firmContext) {
        return super.load(new QueryImpl().field("firmContext").equal(firmContext));
    }

    @Override
    protected Class<RequestCountMessage> getClassConvetor() {
        return RequestCountMessage.class;
    }

}
