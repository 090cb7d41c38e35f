package com.inet.web.ws.analysis.client;

import com.inet.web.ws.AbstractWebServiceClient;
import com.inet.web.ws.analysis.data.Summary;
import com.inet.web.ws.analysis.data.SummaryCollection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

/**
 * Client of the analysis service ({remoteURI}/analysis) of a firm's one-gate: record summaries.
 */
public class SummaryWebServiceClient extends AbstractWebServiceClient {

    public SummaryWebServiceClient(String url) throws MalformedURLException {
        super(url, "analysis");
    }

    /** @return summary over all records */
    public Summary analytics() throws IOException {
        return invoke("analytics", Summary.class);
    }

    /** @return summary of the records between start and end */
    public Summary analytics(Date start, Date end) throws IOException {
        return invoke("analytics", Summary.class, "start", start, "end", end);
    }

    /** @return summary per industry over all records, filtered by agency when given */
    public SummaryCollection details(String agency) throws IOException {
        return invoke("details", SummaryCollection.class, "agency", agency);
    }

    /** @return summary per industry between start and end, filtered by agency when given */
    public SummaryCollection details(Date start, Date end, String agency) throws IOException {
        return invoke("details", SummaryCollection.class, "start", start, "end", end, "agency", agency);
    }
}
