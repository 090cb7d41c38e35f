/*
 * Mutable bean with a uuid, a name, model and variable string maps, a prediction string and a list
 * of application names, each read and replaced through plain accessors.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the interface of openAI param
 *
 */
@DataSSFolder(enabled = false)
public class DataSSOpenAI {

    private String uuid;
    private String name;
    /**
     * Both maps start as empty HashMaps, so their getters return non-null maps unless a setter
     * stores null.
     */
    private Map<String, String> models = new HashMap<>();
    private Map<String, String> variables = new HashMap<>();
    private String prediction;
    /**
     * Unlike the maps, appnames has no default and stays null until setAppnames is called.
     */
    private List<String> appnames;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the held map itself, so changes made by callers alter this object.
     */
    public Map<String, String> getModels() {
        return models;
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public String getPrediction() {
        return prediction;
    }

    public List<String> getAppnames() {
        return appnames;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModels(Map<String, String> models) {
        this.models = models;
    }

    public void setVariables(Map<String, String> variables) {
        this.variables = variables;
    }

    public void setPrediction(String prediction) {
        this.prediction = prediction;
    }

    public void setAppnames(List<String> appnames) {
        this.appnames = appnames;
    }
}
