/*
 * A mutable holder for an element with an id, name, group, style and content, all plain strings
 * that stay null until set. BasicElement has these same five fields plus two more.
 */
package com.inet.xportal.design.model;

public class HtmlElement {

    private String uuid;
    private String name;
    private String group;
    private String style;
    private String content;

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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
