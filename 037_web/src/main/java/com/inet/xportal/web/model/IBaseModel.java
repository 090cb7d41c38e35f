/*
 * Contract for models that expose a readable and writable uuid string.
 */
package com.inet.xportal.web.model;

public interface IBaseModel {

    String getUuid();
    
    void setUuid(String uuid);
}
