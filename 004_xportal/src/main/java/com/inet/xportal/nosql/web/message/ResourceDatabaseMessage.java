package com.inet.xportal.nosql.web.message;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.web.event.EventMessage;

import java.io.File;

/**
 * a message with a data table file.
 *
 */
public class ResourceDatabaseMessage implements EventMessage {

    private static final long serialVersionUID = -2277581048231080563L;

    private final ResourceImageBO resourceBO;
    /**
     * Only the File handle is carried; its content is read, if at all, by whoever handles the
     * message.
     */
    private final File file;
    private final String siteID;
    private final String resKey;

    /**
     * constructor
     *
     * @param resourceBO resource business object.
     * @param file new input data file
     * @param siteID site id
     * @param resKey new input data key.
     */
    public ResourceDatabaseMessage(ResourceImageBO resourceBO, File file, String siteID, String resKey) {
        // No argument is validated, so all four values may be null.
        this.resourceBO = resourceBO;
        this.file = file;
        this.siteID = siteID;
        this.resKey = resKey;
    }

    public ResourceImageBO getResourceBO() {
        return resourceBO;
    }

    public File getFile() {
        return file;
    }

    public String getSiteID() {
        return siteID;
    }

    public String getResKey() {
        return resKey;
    }

}
