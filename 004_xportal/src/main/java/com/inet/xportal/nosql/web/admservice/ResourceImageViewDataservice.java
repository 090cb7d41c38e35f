/*
 * Streams the stored content of one image of the caller's site back to an administrator. service
 * takes the picture id, loads the record and refuses it when it is missing or belongs to another
 * site. It then either returns a file server signal built from the configured file server path and
 * the content id, or passes the id and content id to the inherited service overload. streamOutput
 * loads the file information by document id, writes the headers and the latest stored content to
 * the response, and returns whether anything was sent.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.dataservice.AbstractOutputStreamDataservice;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.OutputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The resource image view for administrator.
 */
@Named(value = "resimageview")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/image/view", action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class ResourceImageViewDataservice extends AbstractOutputStreamDataservice {

    /**
     * Used both for the image record lookup and, through getFileBO, for the stored file content.
     */
    @Inject
    private ResourceImageBO resourceBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDocumentID(AbstractBaseAction action, Map<String, Object> params) {
        // The id comes from the picture parameter; a missing one adds PICTURE_MISSED to the
        // action's violations before the exception is thrown.
        String picture = XParamUtils.getString("picture", params);
        if (!StringUtils.hasLength(picture)) {
            logger.error("Picture ID is required.");
            action.getViolation().add(new ViolationDTO("PICTURE", "PICTURE", 1, "PICTURE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return picture;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean streamOutput(FileDownloadAction action, String resourcePath, String docID) throws WebOSBOException {
        // The document id is looked up in the file business object; a null result writes nothing
        // and returns false.
        FileInfoModel model = this.resourceBO.getFileBO().load(docID);
        if (model != null) {
            OutputStream out = null;
            try {
                // response header
                responseHeader(action, model.getMimetype(), model.getFile());
                // get outputstream of servlet
                out = responseOutput(action);
                // The headers are set before the output stream is taken, then the last stored
                // content of the file is copied into it.
                this.resourceBO.getFileBO().getLast(model, out);
                return true;
            }
            catch (Throwable e) {
                // Any failure, checked or not, is rethrown wrapped; the finally block still closes
                // the stream quietly.
                throw new WebOSBOException(e);
            }
            finally {
                IOUtils.closeQuietly(out);
            }
        }
        return false;
    }

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String docID = getDocumentID(action, params);
        // The record must exist on the caller's site before anything is served. A missing one, or
        // one of another site, records PICTURE_NOT_FOUND and is a bad request.
        ResourceImageModel model = this.resourceBO.load(docID);
        if (model == null || !action.getSiteID().equals(model.getSite())) {
            logger.error("Picture {} is not found.", docID);
            action.getViolation().add(new ViolationDTO("PICTURE", "PICTURE", 1, "PICTURE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // With a file server configured and a content id that is not an object id, a signal
        // pointing at the file server path is returned instead of the bytes; otherwise the content
        // is streamed.
        if (ConfigureLoader.INSTANCE.fileserver() && !CommonUtil.isObjectId(model.getContentID())) {
            return new ObjectWebDataservice(new FileServerSignal(FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), model.getContentID())));
        }
        // The cast relies on the page request declaring FileDownloadAction as its action.
        return new ObjectWebDataservice(service((FileDownloadAction) action, docID, model.getContentID()));
    }
}
