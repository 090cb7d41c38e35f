/*
 * A mutable holder naming a content item, the path to download it from and whether its export is
 * in use.
 */
package com.inet.xportal.expressway.data;

public class FileTemplate {

    private String contentID;
    private String pathDownload;
    /**
     * A primitive flag, so it is false until set.
     */
    private boolean exportUsed;

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getPathDownload() {
        return pathDownload;
    }

    public void setPathDownload(String pathDownload) {
        this.pathDownload = pathDownload;
    }

    public boolean isExportUsed() {
        return exportUsed;
    }

    public void setExportUsed(boolean exportUsed) {
        this.exportUsed = exportUsed;
    }
}
