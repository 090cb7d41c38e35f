package com.inet.xportal.report;

import java.io.InputStream;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * A generated report: its file name and mimetype, and what it is made from (a JRXML template with
 * its data source, or the report builder alone). content holds the exported report once it is run.
 */
public class ReportOutput {

    private String uuid;
    private String exportFile;
    private String mimetype;
    private String content;
    private transient InputStream template;
    private transient JRDataSource dataSource;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getExportFile() {
        return exportFile;
    }

    public void setExportFile(String exportFile) {
        this.exportFile = exportFile;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    /**
     * The exported report: the text itself for an html, csv or text report, else its bytes in
     * Base64.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public InputStream getTemplate() {
        return template;
    }

    public void setTemplate(InputStream template) {
        this.template = template;
    }

    public JRDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(JRDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
