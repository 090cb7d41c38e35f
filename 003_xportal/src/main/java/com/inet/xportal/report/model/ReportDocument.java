package com.inet.xportal.report.model;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.util.MimeTypeUtil;

/**
 * Record of a generated report in "icloudplatform-report-data". status: 0 queued, 1 failed or
 * streaming, 2 content ready. documentID and gridFsUUID point at the stored content document.
 */
public class ReportDocument {
    private String uuid;
    private String reportID;
    private String site;
    private String templateID;
    private String reportName;
    private String mimetype;
    private String parameter;
    private int status;
    private long created;
    private String documentID;
    private String gridFsUUID;

    /**
     * The report name with the extension of its mimetype, unless the name already ends with it.
     */
    public String reportFullName() {
        String name = reportName == null ? "report" : reportName;
        String ext = MimeTypeUtil.getExtentionByMimeType(mimetype);
        if (ext.length() == 0 || name.toLowerCase().endsWith("." + ext.toLowerCase())) {
            return name;
        }
        return MimeTypeUtil.fileWithExt(name, ext);
    }

    /**
     * The content document of this report: its stored ids, file name and mimetype, kept in a folder
     * named by the report ID.
     */
    public ObjectDocument docBuilder() {
        ObjectDocument doc = new ObjectDocument();
        doc.setUuid(documentID);
        doc.setGridfsUUID(gridFsUUID);
        doc.setFile(reportFullName());
        doc.setMimetype(mimetype);
        doc.setFolder(reportID);
        doc.setReferenceID(uuid);
        doc.setCreated(created);
        return doc;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getReportID() {
        return reportID;
    }

    public void setReportID(String reportID) {
        this.reportID = reportID;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getDocumentID() {
        return documentID;
    }

    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    public String getGridFsUUID() {
        return gridFsUUID;
    }

    public void setGridFsUUID(String gridFsUUID) {
        this.gridFsUUID = gridFsUUID;
    }
}
