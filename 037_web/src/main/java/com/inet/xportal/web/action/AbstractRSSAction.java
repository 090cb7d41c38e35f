package com.inet.xportal.web.action;

public class AbstractRSSAction extends AbstractBaseAction {

    private static final long serialVersionUID = 782066307732348878L;

    private String service;

    private String mimeType = "text/xml";

    /**
     * @return the service
     */
    public String getService() {
        return service;
    }

    /**
     * @param service
     *            the service to set
     */
    public void setService(String service) {
        this.service = service;
    }

    /**
     * @return the mimeType
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * @param mimeType
     *            the mimeType to set
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

}
