/*
 * Holds one cached tile definition as a plain bean. It has seven String fields and one boolean,
 * each with a getter and a setter and no further logic. Only designMode has a non-null default,
 * because it is a primitive.
 */
package com.inet.xportal.thesis.ccache;

/**
 * A tile definition kept in the shared "globaltile" collection. content is the Base64 form of the
 * serialized attribute list, or empty when the definition has none.
 */
public class TileCloudCache {

    private String uuid;
    private String key;
    private String name;
    private String base;
    private String preparer;
    private String template;
    private String extension;
    /**
     * A primitive boolean, so it reads false until it is set and can never be null, unlike the
     * String fields.
     */
    private boolean designMode;
    /**
     * The setter stores the string as given. The Base64 form described above is not checked here,
     * so whoever writes this field must encode it.
     */
    private String content;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getPreparer() {
        return preparer;
    }

    public void setPreparer(String preparer) {
        this.preparer = preparer;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isDesignMode() {
        return designMode;
    }

    public void setDesignMode(boolean designMode) {
        this.designMode = designMode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
