/*
 * Takes the first file of an upload and, when its extension is an allowed image type, rescales it
 * into an in-memory buffer. It then stores those bytes as the current user's avatar through the
 * user profile handler obtained from ConfigureLoader. The extension comes from the upload's MIME
 * type, or from the file itself when the MIME type maps to none. Every path ends with the same
 * JSON identity of the current principal: a rejected type, an empty upload, a failed rescale or
 * store, and a success alike.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.ImageScaleUtil;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update the user picture the product user.
 */
@Named ("userprofilephotoupdate")
@XPortalDataService (roles = "$community", description = "Account Firm service")
@XPortalPageRequest (uri = "system/userprofile/photoupdate", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class UserProfilePhotoUpdateDataservice extends DataServiceMarker
{
    /**
     * logger use to log message for WebDataService
     */
    private static final Logger logger = LoggerFactory.getLogger(UserProfilePhotoUpdateDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction CApp, Map<String, Object> CServiceModel) throws WebOSBOException
    {
        // The page request binds this service to FileUploadAction, which is what makes the cast
        // hold. Only index 0 of the uploaded files is read, and any further files are ignored.
        FileUploadAction upload = (FileUploadAction)CApp;
        if (!CollectionUtils.isEmpty(upload.getFileUpload()))
        {
            File content = upload.getFileUpload().get(0);
            // A missing or zero-length file is skipped without error.
            if (content != null && content.length() > 0)
            {
                String mimeType = upload.getFileType(0);
                String ext = MimeTypeUtil.getExtentionByMimeType(mimeType);
                // An unmapped MIME type falls back to the extension taken from the uploaded file.
                if (!StringUtils.hasLength(ext))
                {
                    ext = FileUtils.getExtension(content);
                }
                // check extension allowed of content
                if (ConfigureLoader.INSTANCE.isMatchedImages(ext))
                {
                    logger.debug("User photo update: {}", mimeType);
                    ByteArrayOutputStream image = new ByteArrayOutputStream();
                    try
                    {
                        // The upload is re-encoded with the given extension and sizing arguments,
                        // and only the resulting buffer, not the raw upload, is stored.
                        ImageScaleUtil.createImage(content, ext, 225, 0, image);
                        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().updateAvata(SecurityUtil.getPrincipal(), image.toByteArray());
                    }
                    catch (Throwable e)
                    {
                        // Any failure while rescaling or storing is logged at warn level and
                        // swallowed, so the response does not show whether the avatar changed.
                        logger.warn("Photo content fail: {}", e);
                    }
                    finally
                    {
                        org.apache.commons.io.IOUtils.closeQuietly(image);
                    }
                }
            }
        }
        return new ObjectWebDataservice(new IdentityDTO(SecurityUtil.getPrincipal()));
    }
}
