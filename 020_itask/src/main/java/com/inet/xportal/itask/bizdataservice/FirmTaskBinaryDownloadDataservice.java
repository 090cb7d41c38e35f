/*
 * Serves a task binary by its "docID" parameter as a cached stream, through the shared
 * download-or-view logic of the convert data service base class. getDocXBO supplies the task
 * binary BO as the storage backend that the base class reads from. The page request declares a
 * file download action, which service relies on when it casts the incoming action.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.document.dataservice.AbstractionConvertDataservice;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The action attribute makes the framework use a FileDownloadAction for this URI, and the
 * "stream-cache" result streams the file rather than rendering JSON.
 */
@Named("firmtaskbinarydownload")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow My service")
@XPortalPageRequest(uri = "firmtask/binary/download", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class FirmTaskBinaryDownloadDataservice extends AbstractionConvertDataservice<FileDTO> {

    @Inject
    private TaskBinaryBO       binaryBO;

    @Override
    protected AbstractionConvertBO<FileDTO> getDocXBO() {
        // Hands the base class the task binary store, so downloads and conversions read task
        // attachments.
        return binaryBO;
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction,
                                     Map<String, Object> parameter) throws WebOSBOException {

        // An empty or absent docID gives a FILE_ID_MISSED violation before any storage access.
        String docID = XParamUtils.getString("docID", parameter);
        if (!StringUtils.hasLength(docID)) {
            baseAction.getViolation()
                      .add(new ViolationDTO("FILE_ID",
                                            "FILE_ID",
                                            1,
                                            "FILE_ID_MISSED"));
            logger.error("File is required.");
            throw new WebOSBOException("Bad request!");
        }

        // The cast through Object compiles whatever the static type is. At runtime it only
        // succeeds when the framework created the FileDownloadAction declared above; any other
        // action raises ClassCastException.
        return new ObjectWebDataservice(downloadOrViewDocument((FileDownloadAction) (Object) baseAction, docID, parameter));
    }
}
