/*
 * A result holder whose lists and summary start empty rather than null, so callers can add to them
 * at once. total is a separate int and is not derived from the item list.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * Merged result of a converge call: items of every task, their total, per-task subtotals, the page token and a shared summary.
 */
public class ConvergeDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * getItems returns this live list, so adding to it changes this object.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Nothing here keeps total equal to items.size(); it holds whatever the caller sets.
     */
    private int total;
    private List<PairValueDTO> subtotal = new ArrayList<PairValueDTO>();
    /**
     * Null until a setter provides a value.
     */
    private String token;
    private JSONObject summary = new JSONObject();

    public List<JSONObject> getItems() {
        return items;
    }

    public void setItems( List<JSONObject> items ) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal( int total ) {
        this.total = total;
    }

    public List<PairValueDTO> getSubtotal() {
        return subtotal;
    }

    public void setSubtotal( List<PairValueDTO> subtotal ) {
        this.subtotal = subtotal;
    }

    public String getToken() {
        return token;
    }

    public void setToken( String token ) {
        this.token = token;
    }

    public JSONObject getSummary() {
        return summary;
    }

    public void setSummary( JSONObject summary ) {
        this.summary = summary;
    }
}
