package com.inet.web.ws.analysis.data;

/**
 * Record counts of one industry: values holds the counters by their position in the analysis report.
 */
public class SummaryDetail {

    private String name;
    private int[] values;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
