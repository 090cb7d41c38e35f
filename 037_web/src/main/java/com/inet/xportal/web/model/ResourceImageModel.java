/*
 * Describes an uploaded image resource and builds its storage path. fullPathBuilder calls
 * pathBuilder, which first calls pathFieldUpdate to rewrite a path of "null" or "/null" as "/". It
 * then joins the path with ResourceUtil.pathTruncate("images", name). Unless the module equals
 * "_##", the module is prefixed last. Because pathFieldUpdate writes the field, building a path
 * can change what getPath returns afterwards.
 */
package com.inet.xportal.web.model;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.util.ResourceUtil;

import org.apache.shiro.util.StringUtils;

/**
 * ResourceImageModel model.
 */
public class ResourceImageModel {

    private String uuid;
    private String site;
    private String name;
    private String contentID;
    private String module;
    private String folderID;
    /**
     * Defaults to empty, so pathBuilder returns only the truncated name part until a path is set.
     */
    private String path = "";
    /**
     * Defaults to the creation time of this object, in epoch milliseconds.
     */
    private long dateUploaded = System.currentTimeMillis();
    private boolean sharedForGallery = false;
    private boolean sealed = false;
    private String galleryTag;
    private long modified = 0;
    private int _dbSize = 0;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule() {
        return this.module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getContentID() {
        return this.contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getFolderID() {
        return folderID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDateUploaded() {
        return dateUploaded;
    }

    public void setDateUploaded(long dateUploaded) {
        this.dateUploaded = dateUploaded;
    }

    public boolean isSharedForGallery() {
        return sharedForGallery;
    }

    public void setSharedForGallery(boolean sharedForGallery) {
        this.sharedForGallery = sharedForGallery;
    }

    public boolean isSealed() {
        return sealed;
    }

    public void setSealed(boolean sealed) {
        this.sealed = sealed;
    }

    public String getGalleryTag() {
        return galleryTag;
    }

    public void setGalleryTag(String galleryTag) {
        this.galleryTag = galleryTag;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public int get_dbSize() {
        return _dbSize;
    }

    public void set_dbSize(int _dbSize) {
        this._dbSize = _dbSize;
    }

    /**
     * For example, with module "gallery" and path "/null": path becomes "/", and the result is
     * FileUtil.pathBuilder("gallery", FileUtil.pathBuilder("/", truncated name)).
     */
    public String fullPathBuilder() {
        String resultPath = pathBuilder();
        if (("_##").equals(module)) {
            return resultPath;
        }
        return FileUtil.pathBuilder(this.module, resultPath);
    }

    public String pathBuilder() {
        pathFieldUpdate();
        // hasLength is false for a null or empty path, and then the truncated name alone is
        // returned.
        return StringUtils.hasLength(path) ? FileUtil.pathBuilder(path, ResourceUtil.pathTruncate("images", name))
            : ResourceUtil.pathTruncate("images", name);
    }

    /**
     * Returns true only when it rewrote the path. A null path is left null and returns false.
     */
    public boolean pathFieldUpdate() {
        if (("null").equals(path) || ("/null").equals(path)) {
            path = "/";
            return true;
        }
        return false;
    }
}
