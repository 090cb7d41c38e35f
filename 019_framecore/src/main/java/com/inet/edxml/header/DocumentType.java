/*
 * Holds a document type as an int index and a name; the builder always writes the index, and the
 * parser uses 0 when the Type element is missing.
 */
package com.inet.edxml.header;

/**
 * The type of a document: its type index and type name.
 */
public class DocumentType {

    private int type;
    private String typeName;

    public DocumentType() {
    }

    public DocumentType(int type, String typeName) {
        this.type = type;
        this.typeName = typeName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
