/*
 * Collects the message-header fields that EdXmlBuilder writes under MessageHeader and EdXmlParser
 * fills back. Every part is optional, and the builder skips each one left null.
 */
package com.inet.edxml.header;

import java.util.ArrayList;
import java.util.List;

/**
 * The message header of an exchanged document: sender, receivers, code, type, subject, signer and promulgation.
 */
public class MessageHeader {

    private Organization from;
    /**
     * Starts as an empty receiver list; its order is the order in which the To elements are
     * written.
     */
    private List<Organization> toes = new ArrayList<Organization>();
    private Code code;
    private DocumentType documentType;
    private String subject;
    private SignerInfo signerInfo;
    private PromulgationInfo promulgationInfo;
    private String applicationType;
    private OtherInfo otherInfo;

    /**
     * Recreates the list if setToes(null) cleared it, so adding a receiver always works;
     * duplicates and null are accepted, and the builder skips a null entry when writing.
     */
    public void addTo(Organization to) {
        if (toes == null) {
            toes = new ArrayList<Organization>();
        }
        toes.add(to);
    }

    public Organization getFrom() {
        return from;
    }

    public void setFrom(Organization from) {
        this.from = from;
    }

    public List<Organization> getToes() {
        return toes;
    }

    /**
     * Replaces the list as given; null is allowed, and both addTo and the builder check for it.
     */
    public void setToes(List<Organization> toes) {
        this.toes = toes;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public SignerInfo getSignerInfo() {
        return signerInfo;
    }

    public void setSignerInfo(SignerInfo signerInfo) {
        this.signerInfo = signerInfo;
    }

    public PromulgationInfo getPromulgationInfo() {
        return promulgationInfo;
    }

    public void setPromulgationInfo(PromulgationInfo promulgationInfo) {
        this.promulgationInfo = promulgationInfo;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public OtherInfo getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(OtherInfo otherInfo) {
        this.otherInfo = otherInfo;
    }
}
