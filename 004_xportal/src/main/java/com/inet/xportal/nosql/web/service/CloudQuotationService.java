package com.inet.xportal.nosql.web.service;

import com.inet.xportal.cloud.bo.FirmQuotationBO;
import com.inet.xportal.nosql.web.message.QuotationMessage;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CloudQuotationService")
@XPortalEvent(clazz = QuotationMessage.class)
public class CloudQuotationService implements EventProvider<QuotationMessage> {

    @Inject
    private FirmQuotationBO quotationBO;

    @Override
    public void delivery(QuotationMessage message) {

	// Zero or negative sizes are dropped before any update.
	if (message.getSize() <= 0) {
	    return;
	}

	try {
	    // A missing module is recorded under the key _##. Failures are swallowed without logging.
	    quotationBO.quotationUpdate(message.getDomain(),
		    StringUtils.hasLength(message.getModule()) ? message.getModule() : "_##",
		    message.getSize());
	} catch (Throwable t) {
	}
    }
}
