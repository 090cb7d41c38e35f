/*
 * Gathers FirmData elements under one group name, together with a total material count and counts
 * for levels 2 to 4. Nothing here derives the totals from the elements, so whoever builds the
 * object must set them.
 */
package com.inet.xportal.expressway.data;

import java.util.ArrayList;
import java.util.List;

public class FirmDTO {

    /**
     * Package-private and starts as an empty ArrayList, so callers can add elements without
     * setting a list first. setElements replaces the reference outright.
     */
    List<FirmData> elements = new ArrayList<FirmData>();

    private String group;
    /**
     * The four counts are longs that start at 0 and change only through their setters.
     */
    private long totalMaterial;
    private long materialLevel2;
    private long materialLevel3;
    private long materialLevel4;


    public List<FirmData> getElements() {
        return elements;
    }

    public void setElements(List<FirmData> elements) {
        this.elements = elements;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getTotalMaterial() {
        return totalMaterial;
    }

    public void setTotalMaterial(long totalMaterial) {
        this.totalMaterial = totalMaterial;
    }

    public long getMaterialLevel2() {
        return materialLevel2;
    }

    public void setMaterialLevel2(long materialLevel2) {
        this.materialLevel2 = materialLevel2;
    }

    public long getMaterialLevel3() {
        return materialLevel3;
    }

    public void setMaterialLevel3(long materialLevel3) {
        this.materialLevel3 = materialLevel3;
    }

    public long getMaterialLevel4() {
        return materialLevel4;
    }

    public void setMaterialLevel4(long materialLevel4) {
        this.materialLevel4 = materialLevel4;
    }
}
