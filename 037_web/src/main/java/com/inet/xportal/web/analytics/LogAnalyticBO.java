/*
 * Handles a queued job that passes its first argument to the request-analytics service. execute
 * looks that service up through OverrideFactory by its class and the LOG_REQUEST_ANALYTICS key,
 * then calls analytics with the message. bizClass reports this class to the BizQueueAbstract base.
 */
package com.inet.xportal.web.analytics;

import com.inet.xportal.web.bigqueue.BizQueueAbstract;
import com.inet.xportal.web.bigqueue.QueueBusiness;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import javax.inject.Named;

@Named("LogAnalyticBO")
public class LogAnalyticBO extends BizQueueAbstract {

    @Override
    public void execute(Object... args) throws Exception {
        // Null or empty args end the call without doing any work.
        if (args != null && args.length > 0) {
            LogAnalyticService service =
                    OverrideFactory.INSTANCE.service(LogAnalyticService.class, LogAnalyticService.LOG_REQUEST_ANALYTICS);
            // Only args[0] is read, and any type other than RequestAnalysisMessage there throws
            // ClassCastException.
            service.analytics((RequestAnalysisMessage) args[0]);
        }
    }

    @Override
    protected Class<? extends QueueBusiness> bizClass() {
        return LogAnalyticBO.class;
    }
}
