/*
 * Result type of loadAdministrativeProcedureDetail: the html text of one procedure and the
 * Material entries that go with it.
 */
package com.inet.web.ws.onegate.data.ap;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of a procedure: its description in html and its materials.
 */
public class AdministrativeProcedureDetail {

    private long id;
    private String html;
    /**
     * Starts as an empty ArrayList, so getMaterials gives an empty list rather than null until
     * setMaterials stores whatever it is given, null included.
     */
    private List<Material> materials = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public List<Material> getMaterials() {
        return materials;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
    }
}
