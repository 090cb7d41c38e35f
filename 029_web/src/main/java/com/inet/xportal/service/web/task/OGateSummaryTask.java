/*
 * Fetches overall analytics from the summary service, either for all time or for a date range,
 * after getting a client in up to three attempts.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.analysis.client.SummaryWebServiceClient;
import com.inet.web.ws.analysis.data.Summary;
import com.inet.xportal.concurence.TaskCallable;

import java.util.Date;

/**
 * Analytic data task
 * 
 *
 */
public class OGateSummaryTask extends TaskCallable<Summary> {

    private final Date startDate, endDate;

    public OGateSummaryTask(String taskid) {
        this(taskid, null, null);
    }

    public OGateSummaryTask(String taskid, Date startDate, Date endDate) {
        super(taskid);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected Summary execute() throws Exception {
        SummaryWebServiceClient summaryWebServiceClient = null;
        int t = 0;
        // Same retry shape as the statistic task but with 200 ms pauses: the first two failures
        // sleep, the third rethrows.
        while (summaryWebServiceClient == null && t < 3) {
            try {
                summaryWebServiceClient = new SummaryWebServiceClient(taskID());
            } catch (Exception e) {
                t++;
                if (t < 3) {
                    Thread.sleep(200);
                } else {
                    throw e;
                }
            }
        }
        Summary summary = null;
        // With both dates null it calls the no-argument analytics; a start alone ends at the
        // current time; otherwise both dates go through as given, even a null start.
        if (endDate == null && startDate == null) {
            summary = summaryWebServiceClient.analytics();
        } else if (startDate != null && endDate == null) {
            summary = summaryWebServiceClient.analytics(startDate, new Date());
        } else {
            summary = summaryWebServiceClient.analytics(startDate, endDate);
        }
        return summary;
    }
}
