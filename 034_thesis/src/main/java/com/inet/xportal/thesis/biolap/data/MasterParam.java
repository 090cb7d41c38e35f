package com.inet.xportal.thesis.biolap.data;

/**
 * A master query: a group-by query on one datasource, with the chart type that shows it.
 */
public class MasterParam extends OlapParam {

    private String datasource;
    private String type;
    private String brief;

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

}
