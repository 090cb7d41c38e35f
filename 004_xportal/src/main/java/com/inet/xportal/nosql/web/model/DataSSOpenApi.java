/*
 * Holds the description of one HTTP endpoint as a mutable bean. It records the path, owning
 * application and organId, request and response media types, the HTTP method, permitted roles, SQL
 * text, Swagger parameters, a response class and a flag for array results. Callers fill an
 * instance field by field through plain setters and read it back through getters, and no method
 * checks or relates the values to each other.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;
import com.inet.xportal.web.swagger.SwaggerParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DataSSFolder( enabled = false )
public class DataSSOpenApi implements Serializable {
    /**
     * Fixed so Java serialization keeps matching earlier serialized instances; changing it makes
     * those forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6808161397842255809L;

    private String uuid;
    private String application;
    private String organId;
    private String path;
    /**
     * These media-type and method defaults hold for every new instance until a setter replaces
     * them, and nothing checks that a replacement is a valid type or verb.
     */
    private String consumes = "application/x-www-form-urlencoded";
    private String produces = "application/json";    
    private String method   = "POST";
    /**
     * Stays null until setRoles runs; the setter stores the caller's array itself, so later edits
     * to that array show through getRoles.
     */
    private String[] roles;
    private boolean datass;
    private Class<?> responseClzz;
    private boolean array;
    private String sql;
    /**
     * Starts as an empty list, so parameters can be added through getParams without a setter,
     * since getParams returns this same list; setParams swaps in the caller's list rather than
     * copying it.
     */
    private List<SwaggerParam> params = new ArrayList<>();
    private String brief;
    private String metaID;
    
    public String getUuid() {
        return uuid;
    }

    public String getApplication() {
        return application;
    }

    public String getOrganId() {
        return organId;
    }

    public String getPath() {
        return path;
    }

    public String getConsumes() {
        return consumes;
    }

    public String getProduces() {
        return produces;
    }

    public String getMethod() {
        return method;
    }
    public String[] getRoles() {
        return roles;
    }

    public boolean isDatass() {
        return datass;
    }

    public Class<?> getResponseClzz() {
        return responseClzz;
    }

    public boolean isArray() {
        return array;
    }

    public String getSql() {
        return sql;
    }

    public List<SwaggerParam> getParams() {
        return params;
    }

    public String getBrief() {
        return brief;
    }

    public String getMetaID() {
        return metaID;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public void setApplication( String application ) {
        this.application = application;
    }

    public void setOrganId( String organId ) {
        this.organId = organId;
    }

    public void setPath( String path ) {
        this.path = path;
    }

    public void setConsumes( String consumes ) {
        this.consumes = consumes;
    }

    public void setProduces( String produces ) {
        this.produces = produces;
    }

    public void setMethod( String method ) {
        this.method = method;
    }
    
    public void setRoles( String roles[] ) {
        this.roles = roles;
    }

    public void setDatass( boolean datass ) {
        this.datass = datass;
    }

    public void setResponseClzz( Class<?> responseClzz ) {
        this.responseClzz = responseClzz;
    }

    public void setArray( boolean array ) {
        this.array = array;
    }

    public void setSql( String sql ) {
        this.sql = sql;
    }

    public void setParams( List<SwaggerParam> params ) {
        this.params = params;
    }

    public void setBrief( String brief ) {
        this.brief = brief;
    }

    public void setMetaID( String metaID ) {
        this.metaID = metaID;
    }
}
