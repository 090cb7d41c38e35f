/*
 * A mutable holder for a design template: its id, name, creator, content and one flag, with no
 * logic.
 */
package com.inet.xportal.design.model;

public class DesignTemplate {

    private String uuid;
    private String name;
    private String creator;
    private String content;
    /**
     * A primitive flag, so it is false until setPageMakeup(true) is called.
     */
    private boolean pageMakeup;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isPageMakeup() {
        return pageMakeup;
    }

    public void setPageMakeup(boolean pageMakeup) {
        this.pageMakeup = pageMakeup;
    }
}
