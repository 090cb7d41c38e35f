/*
 * Extends CMSTabBase, so each entry also carries the inherited tab group, elements, rating points
 * and rating. It adds identifying strings, publishing data, a float price with a currency id, a
 * download counter and five lists: categories, images as CMSBinaryModel, authors as PairValueDTO,
 * references as AppReferenceDTO, and areas. Every list starts as an empty ArrayList, and its
 * getter returns that list itself, so callers can add to it in place. A setter given null makes
 * the matching getter return null from then on.
 */
package com.inet.xportal.cms.web.model;

import com.inet.xportal.cms.web.data.AppReferenceDTO;
import com.inet.xportal.cms.web.data.CMSTabBase;
import com.inet.xportal.nosql.web.data.PairValueDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A marketplace entry (application, plugin or theme) with its package, files, authors and
 * related products. contentID is the stored package file, images its pictures.
 */
public class ApplicationSummary extends CMSTabBase {
    private String uuid;
    private String type;
    private String packageName;
    private String packageId;
    private String contentID;
    private String ownerID;
    private String name;
    private String brief;
    private String version;
    private String publisher;
    /**
     * price is a float here, while AppReferenceDTO keeps its price as a String, so copying a price
     * from one to the other needs a conversion.
     */
    private float price;
    private String currencyId;
    /**
     * status and type are free strings, and this class enforces no set of allowed values.
     */
    private String status;
    /**
     * publishedDate and download are longs that default to 0. download changes only through
     * setDownload; nothing here increments it.
     */
    private long publishedDate;
    private long download;
    private List<String> categories = new ArrayList<String>();
    private List<CMSBinaryModel> images = new ArrayList<CMSBinaryModel>();
    private List<PairValueDTO> authors = new ArrayList<PairValueDTO>();
    /**
     * AppReferenceDTO equality is by uuid, so contains or remove on this list matches a reference
     * by its uuid alone. The list itself does not stop two entries with the same uuid.
     */
    private List<AppReferenceDTO> references = new ArrayList<AppReferenceDTO>();
    private List<String> areas = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(long publishedDate) {
        this.publishedDate = publishedDate;
    }

    public long getDownload() {
        return download;
    }

    public void setDownload(long download) {
        this.download = download;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<CMSBinaryModel> getImages() {
        return images;
    }

    public void setImages(List<CMSBinaryModel> images) {
        this.images = images;
    }

    public List<PairValueDTO> getAuthors() {
        return authors;
    }

    public void setAuthors(List<PairValueDTO> authors) {
        this.authors = authors;
    }

    public List<AppReferenceDTO> getReferences() {
        return references;
    }

    public void setReferences(List<AppReferenceDTO> references) {
        this.references = references;
    }

    public List<String> getAreas() {
        return areas;
    }

    /**
     * Replaces the list reference, so the previous list is no longer reachable through this
     * object.
     */
    public void setAreas(List<String> areas) {
        this.areas = areas;
    }
}
