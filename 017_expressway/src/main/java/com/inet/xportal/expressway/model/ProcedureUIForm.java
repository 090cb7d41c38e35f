/*
 * Holds one procedure UI form record as a mutable bean. Its fields are identifiers linking it to a
 * material and a profile, the profile's name, address and phone, descriptive and content strings,
 * two script strings, two flags, a string-to-string attribute map and a list of string entries.
 * Every field is read and written through its own accessor with no validation, so keeping the
 * fields consistent with each other rests with the callers.
 */
package com.inet.xportal.expressway.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcedureUIForm {

    private String uuid;
    private String materialID;
    private String profileID;
    private String profileName;
    private String profileAddress;
    private String profilePhone;
    private String name;
    private String brief;
    private String creator;
    private String fullname;
    private String content;
    private String mcontent;
    private String jsfunction;
    private String jsmask;
    /**
     * attachment is a primitive boolean defaulting to false, while mobile below is a boxed
     * Boolean, so mobile has a third state, null, for a form where it was never set.
     */
    private boolean attachment;
    private Boolean mobile;
    /**
     * Starts as an empty HashMap so attributes can be put straight into a new form; keys are
     * unique, so putting a key twice keeps only the last value, and insertion order is not kept.
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    /**
     * Starts as an empty list; unlike the map, it keeps insertion order and allows duplicate
     * entries.
     */
    private List<String> dataservices = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMaterialID() {
        return materialID;
    }

    public void setMaterialID(String materialID) {
        this.materialID = materialID;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileAddress() {
        return profileAddress;
    }

    public void setProfileAddress(String profileAddress) {
        this.profileAddress = profileAddress;
    }

    public String getProfilePhone() {
        return profilePhone;
    }

    public void setProfilePhone(String profilePhone) {
        this.profilePhone = profilePhone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMcontent() {
        return mcontent;
    }

    public void setMcontent(String mcontent) {
        this.mcontent = mcontent;
    }

    public String getJsfunction() {
        return jsfunction;
    }

    public void setJsfunction(String jsfunction) {
        this.jsfunction = jsfunction;
    }

    public String getJsmask() {
        return jsmask;
    }

    public void setJsmask(String jsmask) {
        this.jsmask = jsmask;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
    }

    /**
     * Returns null when mobile was never set, so unboxing the result straight into a boolean
     * throws NullPointerException.
     */
    public Boolean getMobile() {
        return mobile;
    }

    public void setMobile(Boolean mobile) {
        this.mobile = mobile;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Both collection setters replace the reference as given, so null here makes the matching
     * getter return null.
     */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public List<String> getDataservices() {
        return dataservices;
    }

    public void setDataservices(List<String> dataservices) {
        this.dataservices = dataservices;
    }
}
