package com.inet.xportal.thesis.ccache;

/**
 * A page kept in the shared "globalpage" collection. content is the Base64 form of the serialized
 * PageDTO; module, serviceType, uri and widgetPlugin are kept alongside for queries.
 */
public class PageCloudCache {

    private String uuid;
    private String key;
    private String module;
    private String serviceType;
    private String uri;
    private boolean widgetPlugin;
    private String content;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isWidgetPlugin() {
        return widgetPlugin;
    }

    public void setWidgetPlugin(boolean widgetPlugin) {
        this.widgetPlugin = widgetPlugin;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
