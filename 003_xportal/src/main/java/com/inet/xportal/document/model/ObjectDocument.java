/*
 * Extends FileDTO with the fields kept for a stored document: owner and creator IDs with names, a
 * PDF content ID, a reference ID, sharing and edit flags, view type, conversion status, page count
 * and permissions. Each field has a plain getter and setter without checks. The class derives
 * nothing.
 */
package com.inet.xportal.document.model;

import com.inet.xportal.document.data.RightObject;
import com.inet.xportal.nosql.web.data.FileDTO;
import java.util.ArrayList;
import java.util.List;

/**
 * A document stored as a file, with its owner, creator, shares (permissions) and PDF conversion state.
 */
public class ObjectDocument extends FileDTO {

    private String creator;
    private String creatorName;
    private String owner;
    private String ownerName;
    private String pdfContentID;
    private String referenceID;
    /**
     * Nothing here keeps this flag in step with the permission list; each is set on its own.
     */
    private boolean shared;
    /**
     * The only field with a non-default starting value: a new document is editable until set
     * otherwise.
     */
    private boolean editable = true;
    private int viewType;
    /**
     * Plain ints defaulting to 0. The class defines no constants or range for their codes.
     */
    private int convertStatus;
    private int pageCount;
    /**
     * Starts empty and is returned as the same list. Entries compare by code, so list lookups
     * match by code alone.
     */
    private List<RightObject> permissions = new ArrayList<RightObject>();

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getPdfContentID() {
        return pdfContentID;
    }

    public void setPdfContentID(String pdfContentID) {
        this.pdfContentID = pdfContentID;
    }

    public String getReferenceID() {
        return referenceID;
    }

    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<RightObject> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<RightObject> permissions) {
        this.permissions = permissions;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
