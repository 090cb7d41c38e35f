/*
 * Event provider that, when a ReportConvert is delivered, runs its report build with this class's
 * logger.
 */
package com.inet.xportal.report;

import com.inet.xportal.report.data.ReportConvert;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simplify the execution performance of the asynchronous report service.
 *
 */
@Named("ReportX4JServiceInvoke")
@XPortalEvent
public class ReportX4JServiceInvoke implements EventProvider<ReportConvert> {

    private final static Logger logger = LoggerFactory.getLogger(ReportX4JServiceInvoke.class);

    @Override
    public void delivery(ReportConvert convert) {
        // A null event is dropped, so delivery never calls into a missing converter.
        if (convert != null) {
            convert.reportBuilder(logger);
        }
    }

}
