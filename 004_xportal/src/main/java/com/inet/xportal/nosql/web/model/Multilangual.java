/*
 * Bean for a text in one language under a key, with an int weight and a list of TransOption
 * alternatives. Jackson ignores unknown JSON properties when binding it.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.nosql.web.data.TransOption;
import java.util.ArrayList;
import java.util.List;

/**
 * A translated text with its alternatives.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Multilangual {

    private String uuid;
    private String key;
    private String language;
    private String text;
    /**
     * Defaults to 0; this class does not rank or sort anything by it.
     */
    private int weight;
    /**
     * Created empty and returned live, so alternatives are appended through getOthers(). setOthers
     * swaps the whole list and may set it to null.
     */
    private List<TransOption> others = new ArrayList<TransOption>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey( String key ) {
        this.key = key;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage( String language ) {
        this.language = language;
    }

    public String getText() {
        return text;
    }

    public void setText( String text ) {
        this.text = text;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight( int weight ) {
        this.weight = weight;
    }

    public List<TransOption> getOthers() {
        return others;
    }

    public void setOthers( List<TransOption> others ) {
        this.others = others;
    }

}
