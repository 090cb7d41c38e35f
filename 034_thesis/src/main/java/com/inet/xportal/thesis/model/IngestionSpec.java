/*
 * Holds one ingestion spec as a plain bean with getters and setters only. The application list
 * starts empty, while dataSchema and every String start null.
 */
package com.inet.xportal.thesis.model;

import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * A Druid ingestion spec of "ingestion-spec": the datasource, the applications it serves, the Druid
 * dataSchema and the segment granularity.
 */
public class IngestionSpec {

    private String uuid;
    private String datasource;
    private String brief;
    /**
     * Stored as free text. No granularity value is checked here.
     */
    private String granularity;
    /**
     * The getter returns this live list, so adding to it changes the spec. The setter replaces the
     * reference as given.
     */
    private List<String> application = new ArrayList<>();
    /**
     * Has no initializer, so it stays null until setDataSchema is called.
     */
    private JSONObject dataSchema;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getGranularity() {
        return granularity;
    }

    public void setGranularity(String granularity) {
        this.granularity = granularity;
    }

    public List<String> getApplication() {
        return application;
    }

    public void setApplication(List<String> application) {
        this.application = application;
    }

    public JSONObject getDataSchema() {
        return dataSchema;
    }

    public void setDataSchema(JSONObject dataSchema) {
        this.dataSchema = dataSchema;
    }

}
