/*
 * Serves an image for the docx/html/imageview request as an inline stream. It reads the folder and
 * name parameters and builds a file directly under the action's upload directory. It then asks
 * HTMLPictureBO to load the picture against that file and hands an input stream on it to the
 * FileDownloadAction, along with the returned mimetype. Every failure path records an IMAGE_NAME
 * violation on the action and throws WebOSBOException. The finally block deletes the built file
 * whenever it has content.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.HTMLPictureBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered with FileDownloadAction as its action, which lets service cast the action and set the
 * stream, disposition and content type on it.
 */
@Named("docxhtmlimageview")
@XPortalDataService(description = "Document service")
@XPortalPageRequest(uri = "docx/html/imageview", inherit = true,
                        action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class DocumentHTMLImageDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(DocumentHTMLImageDataservice.class);
    @Inject
    private HTMLPictureBO pictureBO;

    @Override
    @SuppressWarnings("unchecked")
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        String folder = XParamUtils.getString("folder", data);
        String image = XParamUtils.getString("name", data);
        logger.debug("Folder {} and filename {}", folder, image);
        if (StringUtils.hasLength(folder) && StringUtils.hasLength(image)) {
            // Only the part after the last slash is kept, so "a/b/c.png" becomes "c.png", and the
            // file is then named folder-name, such as "f1-c.png". A name whose only slash is at
            // index 0 keeps that slash, so the built file lands one level deeper and fails the
            // directory check.
            String name = image;
            if (name.lastIndexOf("/") > 0) {
                name = name.substring(name.lastIndexOf("/")+1);
            }
            File filed = new File(action.getUploadSaveDir(), folder + "-" + name);
            // Both paths are resolved canonically, and the reference file's parent is the upload
            // directory itself, so only a file sitting directly in that directory passes.
            if (!sameDirectory(new File(action.getUploadSaveDir(), "image"), filed)) {
                logger.error("The image {} is not found.", image);
                action.getViolation().add(new ViolationDTO("IMAGE_NAME",
                        "IMAGE_NAME", 1, "IMAGE_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }
            logger.debug("Load {} file image content", filed.getName());
            try {
                // The unstripped name goes to loadByName, and the length check that follows
                // requires the file to have content once the call returns.
                FileDTO filedto = pictureBO.loadByName(folder, image, filed);
                if (filedto == null || filed.length() <= 0) {
                    logger.error("The image {} is not found.", image);
                    action.getViolation().add(new ViolationDTO("IMAGE_NAME",
                            "IMAGE_NAME", 1, "IMAGE_NOT_FOUND"));
                    throw new WebOSBOException("Bad request!");
                }
                FileDownloadAction fileAction = (FileDownloadAction) action;
                fileAction.setInputStream(new FileInputStream(filed));
                fileAction.setContentDispostion("inline");
                fileAction.setContentType(filedto.getMimetype());
                return new ObjectWebDataservice(filedto);
            } catch (Throwable e) {
                logger.error("The image is not found! {}", e);
                action.getViolation().add(new ViolationDTO("IMAGE_NAME",
                        "IMAGE_NAME", 1, "IMAGE_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            } finally {
                if (filed.exists() && filed.length() > 0) {
                    filed.delete();
                }
            }
        }
        logger.error("The folder and filename are required");
        action.getViolation().add(new ViolationDTO("IMAGE_NAME",
                "IMAGE_NAME", 1, "IMAGE_NAME_MISSED"));
        throw new WebOSBOException("Bad request!");
    }

    /**
     * Returns false when canonical resolution fails or when the reference file has no parent.
     */
    private static boolean sameDirectory(File reference, File file) {
        try {
            File expected = reference.getCanonicalFile().getParentFile();
            File actual = file.getCanonicalFile().getParentFile();
            return expected != null && expected.equals(actual);
        } catch (IOException e) {
            return false;
        }
    }
}
