package com.inet.xportal.analysis.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An adhoc page analysis plan of a web context: its code, the period it is active in
 * (startAnalysis, endAnalysis in ms; an end of 0 means not active) and the "name=value" attributes
 * a request must carry to be counted under the plan.
 */
public class PageAdhoc {

    private String uuid;

    private String webContext;

    private String code;

    private String page;

    private long startAnalysis;

    private long endAnalysis;

    private List<String> attributes = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getWebContext() {
        return webContext;
    }

    public void setWebContext(String webContext) {
        this.webContext = webContext;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public long getStartAnalysis() {
        return startAnalysis;
    }

    public void setStartAnalysis(long startAnalysis) {
        this.startAnalysis = startAnalysis;
    }

    public long getEndAnalysis() {
        return endAnalysis;
    }

    public void setEndAnalysis(long endAnalysis) {
        this.endAnalysis = endAnalysis;
    }

    public List<String> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<String> attributes) {
        this.attributes = attributes;
    }
}
