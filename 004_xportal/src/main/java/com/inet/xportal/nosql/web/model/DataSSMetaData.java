package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * there be meta models.
 *
 *
 */
@DataSSFolder(enabled = false)
public class DataSSMetaData implements Serializable {

    private static final long serialVersionUID = -5412007377400333544L;

    /**
     * Key names for the metadata fields of the same names below.
     */
    public final static String INDUSTRY = "industry";
    public final static String SOURCE = "source";
    public final static String LICENSE = "license";
    public final static String PUBLISHER = "publisher";
    public final static String TAGS = "tags";
    private String uuid;
    private String organId;
    private String code;
    /**
     * Defaults to false, while masdata below defaults to true.
     */
    private boolean internal = false;
    private String lake;
    private boolean masdata = true;
    private String name;
    private String group;
    private String industry;
    private String brief;
    private String source;
    private String publisher;
    private String modifier;
    private String license;

    /**
     * tags and schemas start empty, but their setters can replace them with null.
     */
    private List<String> tags = new ArrayList<>();

    private Map<String, String> schemas = new HashMap<>();
    /**
     * created and updated are zero until set.
     */
    private long created;
    private long updated;

    /**
     * Only the folder is copied from lake; uuid and brief stay null, and a null lake gives a null
     * folder.
     */
    public DataSSLake lakeModel() {
        DataSSLake ssLake = new DataSSLake();
        ssLake.setFolder(this.lake);
        return ssLake;
    }

    /**
     * this is document key
     *
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @return the organId
     */
    public String getOrganId() {
        return organId;
    }

    /**
     * this is a oracle|sql server| mysql table id
     *
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     *
     * @return the internal
     */
    public boolean isInternal() {
        return internal;
    }

    /**
     * @return the lake
     */
    public String getLake() {
        return lake;
    }

    /**
     * @return the masdata
     */
    public boolean isMasdata() {
        return masdata;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @return the group
     */
    public String getGroup() {
        return group;
    }

    /**
     * @return the industry
     */
    public String getIndustry() {
        return industry;
    }

    /**
     * @return the brief
     */
    public String getBrief() {
        return brief;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @return the publisher
     */
    public String getPublisher() {
        return publisher;
    }

    /**
     * @return the modifier
     */
    public String getModifier() {
        return modifier;
    }

    /**
     * @return the license
     */
    public String getLicense() {
        return license;
    }

    /**
     * @return the tags
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * @return the schemas
     */
    public Map<String, String> getSchemas() {
        return schemas;
    }

    /**
     * @return the created
     */
    public long getCreated() {
        return created;
    }

    /**
     * @return the updated
     */
    public long getUpdated() {
        return updated;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @param organId the organId to set
     */
    public void setOrganId(String organId) {
        this.organId = organId;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param internal the internal to set
     */
    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    /**
     * @param lake the lake to set
     */
    public void setLake(String lake) {
        this.lake = lake;
    }

    /**
     * @param masdata the masdata to set
     */
    public void setMasdata(boolean masdata) {
        this.masdata = masdata;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * @param industry the industry to set
     */
    public void setIndustry(String industry) {
        this.industry = industry;
    }

    /**
     * @param brief the brief to set
     */
    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @param publisher the publisher to set
     */
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * @param modifier the modifier to set
     */
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    /**
     * @param license the license to set
     */
    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * @param schemas the schemas to set
     */
    public void setSchemas(Map<String, String> schemas) {
        this.schemas = schemas;
    }

    /**
     * @param created the created to set
     */
    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * @param updated the updated to set
     */
    public void setUpdated(long updated) {
        this.updated = updated;
    }

}
