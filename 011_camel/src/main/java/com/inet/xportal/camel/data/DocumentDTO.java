/*
 * Mutable bean: every field has a getter and setter that store and return it unchanged, with no
 * checks or derived values. String fields start null and docDate starts 0 until set.
 * DocumentMetadata extends it with reference and path lists.
 */
package com.inet.xportal.camel.data;

/**
 * Metadata of a transferred document, as read into and out of the ed.xml message header.
 */
public class DocumentDTO {

    /**
     * Kept as an identifier string, not an object reference, so nothing here ties it to a stored
     * organization.
     */
    private String ownerOrganId;
    private String signNumber;
    /**
     * Defaults to 0, which a reader cannot tell apart from a value explicitly set to 0.
     */
    private long docDate;
    private String location;
    private String docType;
    private String category;
    private String subject;
    private String competence;
    private String position;
    private String signer;
    private String publisherManagingUnit;
    /**
     * Independent of signer; the two strings are not linked or compared anywhere in this class.
     */
    private String author;

    public String getOwnerOrganId() {
        return ownerOrganId;
    }

    public void setOwnerOrganId(String ownerOrganId) {
        this.ownerOrganId = ownerOrganId;
    }

    public String getSignNumber() {
        return signNumber;
    }

    public void setSignNumber(String signNumber) {
        this.signNumber = signNumber;
    }

    public long getDocDate() {
        return docDate;
    }

    /**
     * Accepts any long, including negative values; there is no range check.
     */
    public void setDocDate(long docDate) {
        this.docDate = docDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    public String getPublisherManagingUnit() {
        return publisherManagingUnit;
    }

    public void setPublisherManagingUnit(String publisherManagingUnit) {
        this.publisherManagingUnit = publisherManagingUnit;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
