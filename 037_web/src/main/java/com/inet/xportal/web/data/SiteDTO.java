/*
 * Describes a site by uuid, URL prefix, context URI and display name, plus live theme and script
 * lists that callers fill. Every folder location comes from getBase, which joins "site", the uuid
 * and a separator. The Path methods use the platform file separator for disk locations, and the
 * URI methods use "/" for web addresses.
 */
package com.inet.xportal.web.data;

import com.inet.base.util.IoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;

public class SiteDTO implements Serializable {

    private final static long serialVersionUID = 7699268662954395688L;

    private final String prefix;
    private final String firmContext;
    private final String name;
    private final String uuid;
    private final List<String> themes;
    private final List<ScriptDTO> scripts;
    private String schema;

    public SiteDTO(String uuid, String prefix, String uri) {
        // The URI doubles as the name.
        this(uuid, prefix, uri, uri);
    }

    /**
     * For uuid "[x]abc" the stored uuid is "abc"; a null or empty uuid is kept as given.
     */
    public SiteDTO(String uuid, String prefix, String uri, String name) {
        this.prefix = prefix;
        this.firmContext = uri;

        // a uuid starting with "[" has its first three characters dropped
        this.uuid = StringUtils.hasLength(uuid) ? (uuid.startsWith("[") ? uuid.substring(3) : uuid) : uuid;

        this.name = name;

        this.themes = new ArrayList<>();
        this.scripts = new ArrayList<>();
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public String getName() {
        return name;
    }

    public List<String> getThemes() {
        return themes;
    }

    public List<ScriptDTO> getScripts() {
        return scripts;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getKey() {
        // The key is the uuid after the constructor has dropped any leading bracketed part.
        return this.getUuid();
    }

    public String getPublishedPath() {
        return getBase(IoUtils.FILE_SEPARATOR) + "published";
    }

    public String getPublishedURI() {
        return getBase("/") + "published";
    }

    public String getWidgetPath() {
        return getBase(IoUtils.FILE_SEPARATOR) + "widget";
    }

    public String getWidgetURI() {
        return getBase("/") + "widget";
    }

    public String getHTMLPath() {
        return getBase(IoUtils.FILE_SEPARATOR) + "html";
    }

    public String getHTMLURI() {
        return getBase("/") + "html";
    }
    
    public String getImagePath() { 
        return getBase(IoUtils.FILE_SEPARATOR) + "images";
    }
    
    public String getImageURI() { 
        return getBase("/") + "images";
    }

    public String getBase(String split) {
        // For uuid "abc" and split "/" this returns "site/abc/", so getImageURI gives
        // "site/abc/images".
        return "site" + split + this.getUuid() + split;
    }
}
