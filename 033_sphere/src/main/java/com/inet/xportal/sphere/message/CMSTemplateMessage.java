/*
 * Immutable, serializable value object that carries four strings about a template item: its ID,
 * module, name and type. All four are set once in the constructor and are only exposed through
 * getters, so a message cannot change after it is created or sent.
 */
package com.inet.xportal.sphere.message;

import java.io.Serializable;

public class CMSTemplateMessage implements Serializable {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -7021737024494240147L;
    /**
     * Item ID.
     */
    private final String itemID;

    /**
     * Item module.
     */
    private final String module;

    /**
     * Item name.
     */
    private final String name;

    /**
     * Item type.
     */
    private final String type;

    /**
     * No argument is checked, so null values are stored and returned as given.
     */
    public CMSTemplateMessage(String itemID, String module, String name, String type) {
        this.itemID = itemID;
        this.module = module;
        this.name = name;
        this.type = type;
    }

    public String getItemID() {
        return itemID;
    }

    public String getModule() {
        return this.module;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
