/*
 * Holds the signer's competence, position and full name as optional strings, each written as its
 * own child of SignerInfo only when non-null.
 */
package com.inet.edxml.header;

/**
 * The signer of a document: competence, position and full name.
 */
public class SignerInfo {

    private String competence;
    private String position;
    private String fullName;

    public SignerInfo() {
    }

    /**
     * Arguments go competence, position, fullName; EdXmlParser calls this constructor in that
     * order, so the three must not be swapped.
     */
    public SignerInfo(String competence, String position, String fullName) {
        this.competence = competence;
        this.position = position;
        this.fullName = fullName;
    }

    public String getCompetence() {
        return competence;
    }

    public void setCompetence(String competence) {
        this.competence = competence;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
