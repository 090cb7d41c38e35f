/*
 * Bean for one language entry: a code, its English and native texts, an activation flag and an
 * identifier. The fields carry no checks, so the code format is whatever callers store.
 */
package com.inet.xportal.nosql.web.model;

/**
 * A supported language: its code, English and native names.
 */
public class LanguageModel {
    private String uuid;
    private String code;
    private String englishText;
    private String nativeText;
    /**
     * False by default, so a newly built entry counts as not activated until setActivated(true) is
     * called.
     */
    private boolean activated;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode( String code ) {
        this.code = code;
    }

    public String getEnglishText() {
        return englishText;
    }

    public void setEnglishText( String englishText ) {
        this.englishText = englishText;
    }

    public String getNativeText() {
        return nativeText;
    }

    public void setNativeText( String nativeText ) {
        this.nativeText = nativeText;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated( boolean activated ) {
        this.activated = activated;
    }
}
