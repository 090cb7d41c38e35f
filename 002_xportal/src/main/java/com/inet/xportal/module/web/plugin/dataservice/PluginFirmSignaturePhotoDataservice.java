/*
 * Streams a firm signature's picture under plugin/firmsignature/photo, running through
 * FileDownloadAction with a stream-cache result. service loads the signature named by the "name"
 * parameter into an in-memory buffer, then chooses an output. With the file server enabled it
 * returns a FileServerSignal for the picture's path under the configured root. Otherwise it puts
 * the buffered bytes on the download action and returns "SUCCESS". Any other outcome ends in a
 * "Bad request!" exception.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.FirmSignatureBO;
import com.inet.xportal.module.web.model.FirmSignature;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;

/**
 * Plugin Cloud signature photo from certification
 */
@Named("pluginfirmsignaturephoto")
@XPortalDataService(roles = "$firm_sign", description = "Signature Image service")
@XPortalPageRequest(uri = "plugin/firmsignature/photo", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class PluginFirmSignaturePhotoDataservice extends PluginSubfirmAbstraction {

    @Inject
    private FirmSignatureBO signatureBO;

    @Override
    protected WebDataService service(SiteDataModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        FirmSignature signature = signatureBO.loadPicture(FirmServiceUtil.getOrganId(model, profile), XParamUtils.getString("name", context), stream);
        logger.debug("Load signature {} picture : {}", signature);
        // The bytes are copied out before the buffer is closed. pic stays empty when loadPicture
        // wrote nothing, which later sends the request to the exception.
        byte[] pic = stream.toByteArray();
        IOUtils.closeQuietly(stream);
        if (signature != null) {
            // for file server
            if (ConfigureLoader.INSTANCE.fileserver()) {
                logger.debug("Signature picture : {}", signature.getSignPicFSPath());
                // In file server mode the buffered bytes are not used. The target is built from
                // the configured file server root plus the stored picture path.
                return new ObjectWebDataservice(new FileServerSignal(FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), signature.getSignPicFSPath())));
            }
            // for local
            if (pic.length > 0) {
                try {
                    // The cast relies on the page request declaring FileDownloadAction as its
                    // action. Any throwable from here on is caught below, and the request then
                    // ends in the exception.
                    FileDownloadAction fd = (FileDownloadAction) action;
                    // The MIME type is detected from the picture bytes rather than from a file
                    // name, and the inline disposition lets browsers display the image instead of
                    // saving it.
                    fd.setContentType(MimeTypeUtil.getMimeTypeByContent(pic));
                    fd.setFileName(null);
                    fd.setInputStream(new ByteArrayInputStream(pic));
                    fd.setContentDispostion("inline");
                    return new ObjectWebDataservice("SUCCESS");
                } catch (Throwable e) {
                    logger.warn("Signature load fail.", e);
                }
            }
        } else {
            logger.error("Signature is not found!");
        }
        throw new WebOSBOException("Bad request!");
    }

}
