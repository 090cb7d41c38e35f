package com.inet.xportal.xdb.data;

/**
 * Pair of an identifier and its JSON text, fixed at construction; neither value is checked.
 */
public class JSONDTO {

    private final String uuid;
    private final String json;
    
    /**
     * @param uuid
     * @param json
     */
    public JSONDTO(String uuid, String json) {
        this.uuid = uuid;
        this.json = json;
    }

    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    
    /**
     * @return the json
     */
    public String getJson() {
        return json;
    }
}
