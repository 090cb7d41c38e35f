/*
 * Wraps the per-industry list that both details calls of SummaryWebServiceClient request as
 * SummaryCollection.class.
 */
package com.inet.web.ws.analysis.data;

import java.util.List;

/**
 * Record counts per industry.
 */
public class SummaryCollection {

    /**
     * Stays null until set, because nothing here creates an empty list.
     */
    private List<SummaryDetail> summarys;

    public List<SummaryDetail> getSummarys() {
        return summarys;
    }

    public void setSummarys(List<SummaryDetail> summarys) {
        this.summarys = summarys;
    }
}
