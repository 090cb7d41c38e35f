/*
 * Reports as a single JSON string how the document named by "docID" can be shown: "CONVERTING",
 * "CONVERTED", "IMAGE" or "ORIGINAL". It loads the file through the task binary BO given to the
 * convert base class. It then asks the base class whether conversion applies and, if so, what the
 * conversion state code is; otherwise it asks whether the file is an image.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.document.dataservice.AbstractionConvertDataservice;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("firmtaskbinaryverification")
@XPortalDataService(roles = { "$firm_user" }, description = "Document service")
@XPortalPageRequest(uri = "firmtask/binary/verification", inherit = true, result = "json-xstream")
public class FirmTaskBinaryVerificationDataservice extends AbstractionConvertDataservice<FileDTO> {

    // A logger private to this class, used for the missing-ID and not-found errors.
    private static final Logger logger = LoggerFactory.getLogger(FirmTaskBinaryVerificationDataservice.class);

    @Inject
    private TaskBinaryBO      binaryBO;

    @Override
    protected AbstractionConvertBO<FileDTO> getDocXBO() {
        return binaryBO;
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction,
                                     Map<String, Object> parameter) throws WebOSBOException {

        // Validation matches the download service: an empty docID gives FILE_ID_MISSED.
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

        // Goes through getDocXBO, so the lookup hits the same store that the conversion checks
        // use.
        FileDTO docx = getDocXBO().load(docID);
        // An unknown document is reported as DOC_NOT_FOUND, not as a missing ID.
        if (docx == null) {
            logger.error("Document {} is not found", docID);
            baseAction.getViolation()
                      .add(new ViolationDTO("DOC_ID",
                                            "DOC_ID",
                                            1,
                                            "DOC_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Convertible files are never tested as images. Only the codes 0 and 1 get their own
        // answer, so a result of 2, for example, falls through to "ORIGINAL".
        if (convertAllowed(baseAction, docx)) {
            int verify = documentConverted(baseAction, docx);
            if(verify == 0) {
                return new ObjectWebDataservice("CONVERTING");
            } else if(verify == 1) {
                return new ObjectWebDataservice("CONVERTED");
            }
        } else if(imageFormat(baseAction, docx)) {
            return new ObjectWebDataservice("IMAGE");
        }

        // Default for non-convertible, non-image files, and for conversion codes other than 0 or
        // 1.
        return new ObjectWebDataservice("ORIGINAL");

    }
}
