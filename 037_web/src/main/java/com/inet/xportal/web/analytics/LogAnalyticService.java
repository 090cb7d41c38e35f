/*
 * Defines the service under the key LOG_REQUEST_ANALYTICS and passes that key to OverrideBase.
 * LogAnalyticBO uses the same constant when it asks OverrideFactory for the service.
 */
package com.inet.xportal.web.analytics;

import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogAnalyticService extends OverrideBase {
    protected static final Logger logger = LoggerFactory.getLogger(LogAnalyticService.class);

    /**
     * Changing this text changes the key used by both the constructor and the lookup in
     * LogAnalyticBO.
     */
    public static final String LOG_REQUEST_ANALYTICS = "log-request-analytics";

    public LogAnalyticService() {
        super(LOG_REQUEST_ANALYTICS);
    }

    public void analytics(RequestAnalysisMessage message) {

    }
}
