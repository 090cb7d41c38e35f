package com.inet.xportal.report.model;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.report.BaseTemplate;
import com.inet.xportal.web.util.MimeTypeUtil;

/**
 * A report template of an application module. documentID and gridFsUUID point at the stored template file.
 */
public class ReportTemplate extends BaseTemplate {

    private String uuid;
    private String site;
    private String application;
    private String module;
    private String type;
    private String description;
    private String documentID;
    private String gridFsUUID;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * The template name with the extension of its mimetype, unless the name already ends with it.
     */
    public String templateFullName() {
        String label = getName() == null ? "template" : getName();
        String ext = MimeTypeUtil.getExtentionByMimeType(getMimetype());
        if (ext.length() == 0 || label.toLowerCase().endsWith("." + ext.toLowerCase())) {
            return label;
        }
        return MimeTypeUtil.fileWithExt(label, ext);
    }

    /**
     * The document of the template file: its stored ids, file name and mimetype, in a folder named
     * by the template's site.
     */
    public ObjectDocument docBuilder() {
        ObjectDocument doc = new ObjectDocument();
        doc.setUuid(documentID);
        doc.setGridfsUUID(gridFsUUID);
        doc.setFile(templateFullName());
        doc.setMimetype(getMimetype());
        doc.setFolder(site);
        doc.setReferenceID(uuid);
        return doc;
    }

}
