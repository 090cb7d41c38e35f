/*
 * One node in a tree of industries, holding a uuid, a pattern, an industry name, child nodes and
 * two material counts. Equality, hashing and ordering all use pattern alone, so nodes sort and
 * deduplicate by pattern whatever their other fields hold.
 */
package com.inet.xportal.expressway.data;

import java.util.ArrayList;
import java.util.List;

public class IndustryTree implements Comparable<IndustryTree> {

    private String uuid;
    private String pattern;
    private String industry;

    /**
     * Starts as an empty list, so children can be added straight away. setChildren swaps in the
     * caller's list.
     */
    private List<IndustryTree> children = new ArrayList<IndustryTree>();

    private long totalMaterial = 0;
    private long materialLevel3 = 0;


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public List<IndustryTree> getChildren() {
        return children;
    }

    public void setChildren(List<IndustryTree> children) {
        this.children = children;
    }

    public long getTotalMaterial() {
        return totalMaterial;
    }

    public void setTotalMaterial(long totalMaterial) {
        this.totalMaterial = totalMaterial;
    }

    public long getMaterialLevel3() {
        return materialLevel3;
    }

    public void setMaterialLevel3(long materialLevel3) {
        this.materialLevel3 = materialLevel3;
    }


    /**
     * True only for another IndustryTree with an equal pattern. The other node's pattern is
     * dereferenced, so it must be set.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof IndustryTree) {
            return ((IndustryTree) obj).pattern.equals(this.pattern);
        }

        return false;
    }

    /**
     * Uses the pattern's hash to stay consistent with equals, so pattern must not be null.
     */
    @Override
    public int hashCode() {
        return pattern.hashCode();
    }

    /**
     * Orders by String.compareTo on pattern. For example, "01" comes before "0101", which comes
     * before "02". A null argument returns -1.
     */
    @Override
    public int compareTo(IndustryTree t) {
        if (t == null) {
            return -1;
        }

        return pattern.compareTo(t.pattern);
    }

}
