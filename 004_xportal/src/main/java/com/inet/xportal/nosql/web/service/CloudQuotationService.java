/*
 * Event handler that adds the size carried by a QuotationMessage to the quotation of its domain
 * and module through FirmQuotationBO.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.cloud.bo.FirmQuotationBO;
import com.inet.xportal.nosql.web.message.QuotationMessage;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CloudQuotationService")
@XPortalEvent(clazz = QuotationMessage.class)
public class CloudQuotationService implements EventProvider<QuotationMessage> {

    private static final Logger logger = LoggerFactory.getLogger(CloudQuotationService.class);

    @Inject
    private FirmQuotationBO quotationBO;

    @Override
    public void delivery(QuotationMessage message) {

	// Sizes of zero or below are dropped before the BO is touched.
	if (message.getSize() <= 0) {
	    return;
	}

	try {
	    // A missing module is recorded under the key _##. Failures are logged.
	    quotationBO.quotationUpdate(message.getDomain(),
		    StringUtils.hasLength(message.getModule()) ? message.getModule() : "_##",
		    message.getSize());
	} catch (Throwable t) {
	    // The throwable is the last argument and has no placeholder, so SLF4J logs it with its
	    // stack trace.
	    logger.error("Quotation update failed for domain {}, module {}, size {}", message.getDomain(),
		    message.getModule(), message.getSize(), t);
	}
    }
}
