package com.inet.xportal.report.model;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.util.MimeTypeUtil;

/**
 * A report template of an application module. documentID and gridFsUUID point at the stored template file.
 */
public class ReportTemplate {

    private String uuid;
    private String site;
    private String application;
    private String module;
    private String type;
    private String name;
    private String description;
    private String mimetype;
    private String documentID;
    private String gridFsUUID;
    private int version;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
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

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The template name with the extension of its mimetype, unless the name already ends with it.
     */
    public String templateFullName() {
        String label = name == null ? "template" : name;
        String ext = MimeTypeUtil.getExtentionByMimeType(mimetype);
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
        doc.setMimetype(mimetype);
        doc.setFolder(site);
        doc.setReferenceID(uuid);
        return doc;
    }

}
