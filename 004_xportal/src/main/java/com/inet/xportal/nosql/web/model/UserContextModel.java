/*
 * Bean tying a usercode to a type and code pair, with an identifier. Each entry is just four
 * independent Strings, so nothing here stops one user from holding several entries of the same
 * type.
 */
package com.inet.xportal.nosql.web.model;

/**
 * A context (type, code) of a user.
 */
public class UserContextModel {
    private String uuid;
    private String usercode;
    private String type;
    private String code;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode( String usercode ) {
        this.usercode = usercode;
    }

    public String getType() {
        return type;
    }

    public void setType( String type ) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode( String code ) {
        this.code = code;
    }
}
