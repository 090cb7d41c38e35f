/*
 * Adds two lists to the DocumentDTO fields; both start as empty ArrayLists so callers can add
 * directly.
 */
package com.inet.xportal.camel.model;

import com.inet.xportal.camel.data.DocumentDTO;
import com.inet.xportal.camel.data.DocumentPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Document metadata with the codes it refers to and the paths it went along.
 */
public class DocumentMetadata extends DocumentDTO {

    private List<String> references = new ArrayList<String>();
    private List<DocumentPath> paths = new ArrayList<DocumentPath>();

    public List<String> getReferences() {
        return references;
    }

    /**
     * Stores the given list itself, not a copy, so the caller's later changes show here; null
     * replaces the empty default.
     */
    public void setReferences(List<String> references) {
        this.references = references;
    }

    public List<DocumentPath> getPaths() {
        return paths;
    }

    public void setPaths(List<DocumentPath> paths) {
        this.paths = paths;
    }
}
