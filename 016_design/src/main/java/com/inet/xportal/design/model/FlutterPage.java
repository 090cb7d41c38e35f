/*
 * A mutable holder for one page of an application, with its content, design, script, syntax and
 * data services kept as plain strings. It shares uuid, name, creator, created, content, design and
 * the attributes map with DesignPage but is not related to it. This class parses none of the
 * strings it stores.
 */
package com.inet.xportal.design.model;

import java.util.HashMap;
import java.util.Map;

public class FlutterPage {

    private String uuid;
    private String application;
    private String name;
    private String creator;
    /**
     * A long that is 0 until set, so an unset page reads as created at 0.
     */
    private long created;
    /**
     * A primitive flag, so a new page is not a widget until setWidget(true) is called.
     */
    private boolean widget;
    private String content;
    /**
     * Starts as an empty HashMap, so it is non-null on a new page unless null is set later. The
     * map is returned by reference, so changes made through the getter change this page.
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    private String design;
    private String script;
    private String syntax;
    /**
     * One string, not a list. Any splitting into separate services is left to the caller.
     */
    private String dataservices;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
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

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isWidget() {
        return widget;
    }

    public void setWidget(boolean widget) {
        this.widget = widget;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getSyntax() {
        return syntax;
    }

    public void setSyntax(String syntax) {
        this.syntax = syntax;
    }

    public String getDataservices() {
        return dataservices;
    }

    public void setDataservices(String dataservices) {
        this.dataservices = dataservices;
    }
}
