/*
 * Accepts one or two uploaded files for the current user and routes each by type. Files whose
 * extension is an allowed image go to UserProfileBO as the signature picture, together with the
 * phone and issued request parameters. Any other file is read whole and stored as signature
 * content through the user profile handler. Files are handled in upload order, so an error on the
 * second file comes after the first has already been passed on. The response is the principal
 * whether or not anything was stored.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update the signature picture or the signature content of the current user
 * from up to two uploaded files, with the parameters "phone" and "issued".
 */
@Named ("userprofilesignupdate")
@XPortalDataService (roles = "$community", description = "Account Firm service")
@XPortalPageRequest (uri = "system/userprofile/updatesign", transaction = true, inherit = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class UserProfileSignUpdateDataservice extends DataServiceMarker
{
    /**
     * logger use to log message for WebDataService
     */
    private static final Logger logger = LoggerFactory.getLogger(UserProfileSignUpdateDataservice.class);

    @Inject
    private UserProfileBO userProfileBO;

    @Override
    protected WebDataService service(AbstractBaseAction CApp, Map<String, Object> CServiceModel) throws WebOSBOException
    {
        FileUploadAction upload = (FileUploadAction)CApp;
        // An empty upload or more than two files skips all processing, yet the service still
        // returns the principal with no error.
        if (!CollectionUtils.isEmpty(upload.getFileUpload()) && upload.getFileUpload().size() <= 2)
        {
            for (int i = 0; i < upload.getFileUpload().size(); i++)
            {
                File content = upload.getFileUpload().get(i);
                // Null entries in the upload list are skipped, and the same index i selects the
                // matching MIME type from getFileType.
                if (content != null)
                {
                    String mimeType = upload.getFileType(i);
                    // check extension allowed of content
                    String ext = MimeTypeUtil.getExtentionByMimeType(mimeType);
                    if (!StringUtils.hasLength(ext))
                    {
                        ext = FileUtils.getExtension(content);
                    }
                    logger.debug("Extention picture : {}", ext);
                    // Example: with two files, one image and one non-image, the image takes this
                    // branch and the other is stored as signature content; two images call
                    // updateSignPicture twice.
                    if (ConfigureLoader.INSTANCE.isMatchedImages(ext))
                    {
                        // The picture is passed with the fixed suffix .jpeg whatever extension the
                        // upload had.
                        userProfileBO.updateSignPicture(SecurityUtil.getPrincipal(),
                                                        XParamUtils.getString("phone", CServiceModel),
                                                        XParamUtils.getString("issued", CServiceModel), content, ".jpeg");
                    }
                    else
                    {
                        FileInputStream in = null;
                        // A read or store failure here is logged and ends the service with an error.
                        try
                        {
                            in = new FileInputStream(content);
                            byte[] bf = org.apache.commons.io.IOUtils.toByteArray(in);
                            // An empty file yields no bytes and leaves the stored signature
                            // content untouched.
                            if (bf != null && bf.length > 0)
                            {
                                ConfigureLoader.INSTANCE.ini().getHdlUserProfile().updateSignature(SecurityUtil.getPrincipal(), bf);
                            }
                        }
                        catch (Throwable e)
                        {
                            logger.error("Update signature failed", e);
                            throw new RuntimeException(e);
                        }
                        finally
                        {
                            // The stream is closed on every exit, including when opening the file
                            // failed and in is still null.
                            org.apache.commons.io.IOUtils.closeQuietly(in);
                        }
                    }
                }
            }
        }
        return new ObjectWebDataservice(SecurityUtil.getPrincipal());
    }
}
