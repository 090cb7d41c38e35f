package com.inet.xportal.report;

/**
 * What a report template factory hands the generator: the template name, its mimetype (which
 * picks the document or spreadsheet builder) and, for spreadsheets, the jxls version (2 = jxls 2).
 */
public class BaseTemplate {
    private String name;
    private String mimetype;
    private int version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
