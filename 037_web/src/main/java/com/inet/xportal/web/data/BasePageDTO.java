package com.inet.xportal.web.data;

import java.io.Serializable;

/**
 * The identity of a deployed page: its site, uuid, module and URI, and whether it is an HTML page.
 */
public class BasePageDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String site;
    private final String uuid;
    private final String module;
    private final String uri;
    private final boolean htmlPage;

    public BasePageDTO(String site, String uuid, String module, String uri, boolean htmlPage) {
        this.site = site;
        this.uuid = uuid;
        this.module = module;
        this.uri = uri;
        this.htmlPage = htmlPage;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getUuid() {
        return uuid;
    }

    public String getModule() {
        return module;
    }

    public String getUri() {
        return uri;
    }

    public boolean isHtmlPage() {
        return htmlPage;
    }
}
