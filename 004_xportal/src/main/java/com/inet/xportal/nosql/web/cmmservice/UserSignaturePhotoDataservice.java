/*
 * Serves the signed-in user's signature image. When a file server is configured, it only returns a
 * FileServerSignal carrying the user's signature path. Otherwise, for a download action,
 * UserProfileBO writes the picture to a temporary file whose bytes are read back and set as the
 * inline response stream, typed from their content. A missing signature or a load failure ends in
 * WebOSBOException; the remaining non-file-server cases return the principal.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the signature image of the current user.
 */
@Named ("usersignaturephoto")
@XPortalDataService (roles = "$firm_user", description = "Signature Image service")
@XPortalPageRequest (uri = "usersignature/photo", inherit = true, 
                     action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class UserSignaturePhotoDataservice extends DataServiceMarker
{
    /**
     * logger use to log message for WebDataService
     */
    private static final Logger logger = LoggerFactory.getLogger(UserSignaturePhotoDataservice.class);

    @Inject
    private UserProfileBO profileBO;

    @Override
    protected final WebDataService service(AbstractBaseAction CApp, Map<String, Object> CServiceModel) throws WebOSBOException
    {
        if (ConfigureLoader.INSTANCE.fileserver())
        {
            // No bytes are read in this branch; the signal carries only the path built from the
            // principal and the .jpeg suffix.
            return new ObjectWebDataservice(new FileServerSignal(SiteProfileUtil.signaturePath(SecurityUtil.getPrincipal(),
                                                                                               ".jpeg")));
        }
        else if (CApp instanceof FileDownloadAction)
        {
            // signaturePhoto throws instead of returning when no signature exists, so reaching
            // this point means the bytes were read.
            byte[] photo = signaturePhoto(CApp, CServiceModel);
            if (photo != null && photo.length > 0)
            {
                InputStream in = null;
                try
                {
                    // change the content type and download file name for client.
                    FileDownloadAction dwnLoad = (FileDownloadAction)CApp;
                    // The content type is derived from the image bytes because no file name or
                    // extension is set on this response.
                    dwnLoad.setContentType(MimeTypeUtil.getMimeTypeByContent(photo));
                    // do not accept download becase in image
                    dwnLoad.setFileName(null);
                    dwnLoad.setInputStream(new ByteArrayInputStream(photo));
                    dwnLoad.setContentDispostion("inline");
                }
                catch (Throwable e)
                {
                    logger.warn("Signature load fail.", e);
                }
                finally
                {
                    org.apache.commons.io.IOUtils.closeQuietly(in);
                }
            }
        }
        // The principal is also returned when the action is not a FileDownloadAction, in which
        // case nothing is streamed.
        return new ObjectWebDataservice(SecurityUtil.getPrincipal());
    }

    private byte[] signaturePhoto(AbstractBaseAction CApp, Map<String, Object> CServiceModel) throws WebOSBOException
    {
        String principal = SecurityUtil.getPrincipal();
        // The temporary file name is derived from the principal and made unique per request.
        File file = new File(WebContext.INSTANCE.tmpSystemPath(), StringUUID.uuid(principal).toString() + "_" + UUID.randomUUID().toString());
        FileInputStream in = null;
        try
        {
            // attach photo
            profileBO.loadSignPicture(principal, file);
            // loadSignPicture fills the temporary file, and an absent or empty file afterwards
            // means the user has no signature.
            if (file.exists() && file.length() > 0)
            {
                in = new FileInputStream(file);
                return org.apache.commons.io.IOUtils.toByteArray(in);
            }
        }
        catch (Throwable e)
        {
            logger.error("Signature load failt!", e);
            // Any failure while loading or reading is logged and surfaced as the same generic
            // exception as a missing signature.
            throw new WebOSBOException("Bad request!");
        }
        finally
        {
            org.apache.commons.io.IOUtils.closeQuietly(in);
            // The temporary file is deleted on every exit, including after the successful return
            // above, since finally runs before the method returns.
            if (file.exists())
            {
                file.delete();
            }
        }
        // signature not found!
        logger.error("Signature is not found!");
        throw new WebOSBOException("Bad request!");
    }
}
