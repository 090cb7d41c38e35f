/*
 * An abstract base for data services that import resources from a zip archive. Two helpers copy
 * one archive entry as text to a Writer or as bytes to an OutputStream through ResourceArchive.
 * addImageFile stores a file as an image resource, using the path's leading segments as its
 * groups.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.exception.FileException;
import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.model.ResourceImageModel;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CMSImageImportAbstraction extends DataServiceMarker {

    /**
     * Subclasses share this logger, so their messages appear under this abstract class's name.
     */
    protected final static Logger logger = LoggerFactory.getLogger(CMSImageImportAbstraction.class);

    @Inject
    private ResourceImageBO binaryBO;

    /**
     * @param writer
     * @param zipFile
     * @param path
     * @throws FileException
     */
    protected void loadZipContent(Writer writer, File zipFile, String path) throws FileException {
        ResourceArchive.resourceReader(writer, zipFile, path);
    }

    /**
     * @param out
     * @param zipFile
     * @param path
     * @throws FileException
     */
    protected void loadZipBinary(OutputStream out, File zipFile, String path) throws FileException {
        ResourceArchive.resourceBinaryReader(out, zipFile, path);
    }

    /**
     * @param siteID
     * @param module
     * @param path
     * @param binary
     * @return
     */
    protected ResourceImageModel addImageFile(String siteID, String module, String path, File binary) {
        logger.debug("addImageFile {} with site: {}", path, siteID);
        // the leading path segments become the file groups
        if (path.startsWith("/")) {
            // Only one leading slash is stripped, so the split does not produce an empty first
            // group.
            path = path.substring(1);
        }
        String[] groups = path.split("/");
        String[] fileGroups = null;
        // For example, "img/icons/logo.png" gives groups [img, icons, logo.png], file groups [img,
        // icons] and image name logo.png. A bare file name leaves fileGroups null.
        if (groups.length > 1) {
            fileGroups = new String[groups.length - 1];
            for (int i = 0; i < fileGroups.length; i++) {
                fileGroups[i] = groups[i];
            }
        }
        logger.debug("Image {} is adding to {} module ...", groups[groups.length - 1], module);
        // The last path segment is the stored image name, and the other arguments are passed to
        // addImage as given.
        return binaryBO.addImage(siteID, module, groups[groups.length - 1], binary, 0L, true, fileGroups);
    }

}
