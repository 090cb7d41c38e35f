/*
 * Holds one saved analytics as a bean extending OlapBase, adding an id, an application, layout and
 * widget strings, and three lists. Each list starts empty. Each getter returns the stored list
 * itself rather than a copy, and each setter stores the given reference. So callers that change a
 * returned list change this object, and a null passed to a setter makes later getters return null.
 */
package com.inet.xportal.thesis.model;

import com.inet.xportal.thesis.biolap.data.OlapBase;
import com.inet.xportal.thesis.biolap.data.OlapDepend;
import com.inet.xportal.thesis.biolap.data.OlapSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved analytics of "olap-analytics": a layout of published master queries (masters), the
 * datasources they read, the links between their dimensions (dependency) and the compiled widget.
 */
public class OlapAnalytics extends OlapBase {

    private String uuid;
    private String application;
    private String layout;
    private String widget;
    /**
     * Names of the datasources read by the masters.
     */
    private List<String> datasource = new ArrayList<>();
    /**
     * The published master queries placed in the layout.
     */
    private List<OlapSource> masters = new ArrayList<>();
    /**
     * Links between dimensions of the masters.
     */
    private List<OlapDepend> dependency = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public List<String> getDatasource() {
        return datasource;
    }

    public void setDatasource(List<String> datasource) {
        this.datasource = datasource;
    }

    public List<OlapSource> getMasters() {
        return masters;
    }

    public void setMasters(List<OlapSource> masters) {
        this.masters = masters;
    }

    public List<OlapDepend> getDependency() {
        return dependency;
    }

    public void setDependency(List<OlapDepend> dependency) {
        this.dependency = dependency;
    }
}
