/*
 * Holds the attributes of one datasource as a bean. It keeps a list of PairValueDTO dimensions, a
 * map of measures and a list of expressions, each starting empty. Getters return the stored
 * collections themselves and setters replace them, with no copying or validation.
 */
package com.inet.xportal.thesis.model;

import com.inet.xportal.nosql.web.data.PairValueDTO;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dimensions, measures and expressions registered for one datasource. Each dimension names,
 * by uuid and value, the data service and application that list its filter values.
 */
public class OlapAttribute {

    private String uuid;
    private String datasource;
    /**
     * Order is kept as inserted. Duplicate pairs are not rejected.
     */
    private List<PairValueDTO> dimension = new ArrayList<>();
    /**
     * A HashMap, so its iteration order is unspecified and putting an existing key replaces that
     * key's earlier value.
     */
    private Map<String, String> measure = new HashMap<>();
    private List<String> expression = new ArrayList<>();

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

    public List<PairValueDTO> getDimension() {
        return dimension;
    }

    public void setDimension(List<PairValueDTO> dimension) {
        this.dimension = dimension;
    }

    public Map<String, String> getMeasure() {
        return measure;
    }

    public void setMeasure(Map<String, String> measure) {
        this.measure = measure;
    }

    public List<String> getExpression() {
        return expression;
    }

    public void setExpression(List<String> expression) {
        this.expression = expression;
    }

}
