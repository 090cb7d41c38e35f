/*
 * Streams a signature background picture for "plugin/firmsignbg/photo". FirmSignatureBO loads the
 * picture named by "name" for the caller's organization into a memory buffer. The response then
 * either points at the file-server copy or hands the bytes to the FileDownloadAction as an inline
 * stream. Every path that does not return ends in a "Bad request!" WebOSBOException.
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

@Named("pluginfirmsignbgphoto")
@XPortalDataService(roles = "$firm_sign", description = "Signature BG Image service")
@XPortalPageRequest(uri = "plugin/firmsignbg/photo", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class PluginFirmSignBgPhotoDataservice extends PluginSubfirmAbstraction {

  @Inject
  private FirmSignatureBO signatureBO;

  @Override
  protected WebDataService service(SiteDataModel siteModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters)
      throws WebOSBOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The BO writes the picture bytes into bos and returns the signature record; the code below
    // uses both.
    FirmSignature signature = signatureBO.loadBgPicture(FirmServiceUtil.getOrganId(siteModel, profile), XParamUtils.getString("name", parameters), bos);
    logger.debug("Load signature backgroud {} picture : {}", signature);
    // The bytes are copied out before the buffer is closed, so later steps work on the copy.
    byte[] stream = bos.toByteArray();
    IOUtils.closeQuietly(bos);

    if (signature != null) {
      // With a file server configured, the buffered bytes are ignored, and the response carries a
      // signal built from the file-server root and the signature's stored path.
      if (ConfigureLoader.INSTANCE.fileserver()) {
        logger.debug("Signature Backgroud picture : {}", signature.getSignBgPicFSPath());
        return new ObjectWebDataservice(new FileServerSignal(FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), signature.getSignBgPicFSPath())));
      } else {
        // An empty buffer skips the stream setup and falls through to the exception at the end.
        if (stream.length > 0) {
          try {
            // The cast depends on the page request naming FileDownloadAction as its action; any
            // failure in this block, such as a ClassCastException, is logged and leads to the
            // exception below.
            FileDownloadAction fda = (FileDownloadAction) action;
            fda.setContentType(MimeTypeUtil.getMimeTypeByContent(stream));
            // With no file name and an inline disposition, the picture is served for display in
            // place, with its MIME type detected from the bytes.
            fda.setFileName(null);
            fda.setInputStream(new ByteArrayInputStream(stream));
            fda.setContentDispostion("inline");
            // The picture itself travels through the action's input stream; this string only marks
            // success.
            return new ObjectWebDataservice("SUCCESS");
          } catch (Throwable e) {
            logger.warn("Signature backgroud load fail.", e);
          }
        }
      }

    } else {
      logger.error("Signature backgroud is not found!");
    }
    throw new WebOSBOException("Bad request!");
  }
}
