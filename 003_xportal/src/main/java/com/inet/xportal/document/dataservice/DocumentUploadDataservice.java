/*
 * Stores every file of a multipart upload as a document and answers with a list of file
 * descriptors. service fills in folder and reference, checks that the upload action carries files,
 * then calls the inherited saveDocument once per file index. Each saved document becomes a
 * FileUploadDTO. One folder token and one reference token are used for the whole request, so files
 * uploaded together share them.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.FileUploadDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dataservice
 * This class is for save files on nosql storage
 */
@Named("docxupload")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/upload", inherit = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class DocumentUploadDataservice extends AbstractDocumentDataservice {

    private static final Logger logger = LoggerFactory.getLogger(DocumentUploadDataservice.class);

    @Inject
    private ObjectDocumentBO docxBO;

    /**
     * @see com.inet.xportal.document.dataservice.AbstractDocumentDataservice#getDocXBO()
     */
    @Override
    protected AbstractionDocumentBO getDocXBO() {
        return docxBO;
    }

    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vDTO)
            throws WebOSBOException {

        final String folder = XParamUtils.getString("folder", vDTO);
        final String reference;

        // An empty or missing folder gets a fresh unique token; it is chosen once, before the
        // loop, so all files of this request land in the same generated folder.
        String xfolder = folder;
        if (!StringUtils.hasLength(xfolder)) {
            xfolder = StringUUID.uniqueToken();
        }

        reference = XParamUtils.getString("reference", vDTO);
        String xreference = reference;
        if (!StringUtils.hasLength(xreference)) {
            xreference = StringUUID.uniqueToken();
        }

        // The cast relies on the page request declaring FileUploadAction; any other action type
        // would fail here with a ClassCastException.
        final FileUploadAction fa = (FileUploadAction) action;
        if (CollectionUtils.isEmpty(fa.getFileUpload())) {
            // The violation is recorded on the action before throwing, so the client gets the
            // FILE_ID_MISSED reason along with the error.
            action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_ID_MISSED"));
            logger.error("File is required.");
            throw new WebOSBOException("Bad request!");
        }

        List<FileUploadDTO> result = new ArrayList<>();
        for (int i = 0; i < fa.getFileUpload().size(); i++) {

            ObjectDocument oDoc = saveDocument(fa, i, xreference, xfolder);
            // A null from saveDocument skips that file, so the result can hold fewer entries than
            // were uploaded, or none at all.
            if (oDoc != null) {

                FileUploadDTO dto = new FileUploadDTO();
                dto.setFilesize(oDoc.getSize());
                dto.setName(oDoc.getFile());
                dto.setMimetype(oDoc.getMimetype());
                dto.setUuid(oDoc.getUuid());
                result.add(dto);
            }
        }
        return new ListWebDataservice(result);
    }
}
