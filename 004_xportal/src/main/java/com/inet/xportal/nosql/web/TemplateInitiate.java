package com.inet.xportal.nosql.web;

/**
 * Initiate the predefined template by uncompressing file or directory.
 */
public interface TemplateInitiate{
    /**
     * Initiate the build-in templates 
     * 
     * @param model, defined the directory of an end point in module point
     * @param nDay, the last modified date
     */
    void initiate(String model, int nDay);    
}
