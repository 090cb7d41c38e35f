/*
 * Receives record-log events and hands each one whose user code is non-empty to the record-log
 * business object for storage. Every event is first logged at debug level.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bo.RecordLogBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.model.RecordLogModel;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("LoggerContextProvider")
@XPortalEvent
public class LoggerContextProvider implements EventProvider<RecordLogModel> {

    private static final Logger logger = LoggerFactory.getLogger(LoggerContextProvider.class);

    @Inject
    private RecordLogBO loggerBO;

    @Override
    public void delivery(RecordLogModel logger) {
        // The parameter shadows the static logger, so the class-qualified name is needed to reach
        // the static one.
        LoggerContextProvider.logger.debug("log message {}", logger);
        // only records bound to a user are stored
        if (StringUtils.hasLength(logger.getUsercode())) {
            loggerBO.add(logger);
        }

    }

}
