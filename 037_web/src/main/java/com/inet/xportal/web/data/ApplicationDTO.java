/*
 * A serializable bean of an application's settings, mostly plain properties. Two methods add
 * logic: available() checks module and pattern, and uriBuilder() builds the base URI from domain
 * and webContext through PageUtil.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;
import org.apache.shiro.util.StringUtils;

/**
 * An application of the platform: its name, module, URL pattern and prefix, home page, icon and widget.
 */
public class ApplicationDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String module;
    private String pattern;
    private String prefixUri;
    private String homepage;
    private String icon;
    private String widget;
    private String firmContext;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPrefixUri() {
        return prefixUri;
    }

    public void setPrefixUri(String prefixUri) {
        this.prefixUri = prefixUri;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext(String firmContext) {
        this.firmContext = firmContext;
    }

    /**
     * False for the empty application that stands for none found.
     */
    public boolean available() {
        // Shiro's hasLength is true for a non-null, non-empty string and does not trim, so module
        // "crm" with pattern null gives false, while a pattern of one space passes. Other fields
        // are not checked.
        return StringUtils.hasLength(module) && StringUtils.hasLength(pattern);
    }

    /**
     * domain, organId and webContext are declared after available() but are ordinary fields like
     * the ones above; only domain and webContext feed uriBuilder.
     */
    private String domain;
    private String organId;
    private String webContext;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getWebContext() {
        return webContext;
    }

    public void setWebContext(String webContext) {
        this.webContext = webContext;
    }

    /**
     * The base URI of the application: its domain and web context ("https://h", "app" gives
     * "https://h/app").
     */
    public String uriBuilder() {
        // Passes domain first and webContext second; either may be null here, since nothing in
        // this class requires them to be set.
        return com.inet.xportal.web.util.PageUtil.uriBuilder(domain, webContext);
    }
}
