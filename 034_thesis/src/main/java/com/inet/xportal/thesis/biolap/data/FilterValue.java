package com.inet.xportal.thesis.biolap.data;

/**
 * One value of a dimension and the number of rows that carry it.
 */
public class FilterValue {

    private String value;
    private int count;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
