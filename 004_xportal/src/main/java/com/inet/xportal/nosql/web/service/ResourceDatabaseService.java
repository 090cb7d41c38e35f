/*
 * Writes a stored resource out to a file when an event message arrives. The message carries the
 * target file, the resource business object, the site ID and the resource key, and the business
 * object streams the content into an output stream opened on that file.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.nosql.web.message.ResourceDatabaseMessage;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;

import java.io.FileOutputStream;

import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tai noi dung resource tu co so du lieu ra file.
 */
@Named(value = "ResourceDatabaseService")
@XPortalEvent
public class ResourceDatabaseService implements EventProvider<ResourceDatabaseMessage> {

    private static final Logger logger = LoggerFactory.getLogger(ResourceDatabaseService.class);

    @Override
    public void delivery(ResourceDatabaseMessage obj) {
        logger.debug("Resource content is loading...");
        // Nothing is opened or written unless the message has both a target file and a business
        // object to load from.
        if (obj.getFile() == null || obj.getResourceBO() == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(obj.getFile());
            obj.getResourceBO().load(obj.getSiteID(), obj.getResKey(), out);
        } catch (Throwable ex) {
            logger.warn("FileNotFoundException: File {} is not found.", obj.getFile().getName(), ex);
        } finally {
            // Runs whether loading succeeded or failed; closeQuietly also accepts the null left
            // behind when the file could not be opened.
            IOUtils.closeQuietly(out);
        }
    }
}
