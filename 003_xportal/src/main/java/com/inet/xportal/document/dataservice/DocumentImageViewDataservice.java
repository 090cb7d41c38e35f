/*
 * Answers docx/imageview for firm users. It requires a docID parameter and returns, as a list
 * result, whatever the inherited imageView produces for that ID, with ObjectDocumentBO supplied as
 * the document business object.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("docximageview")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/imageview", inherit = true, result = "json-xstream")
public class DocumentImageViewDataservice extends AbstractDocumentDataservice {
    @Inject
    private ObjectDocumentBO docxBO;

    /**
     * Supplies the business object that the inherited AbstractDocumentDataservice methods use.
     */
    @Override
    protected AbstractionDocumentBO getDocXBO() {
        return docxBO;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // A missing or empty docID records DOC_ID_MISSED and throws before imageView is reached,
        // so imageView is never called with an empty ID.
        String docid = XParamUtils.getString("docID", data);
        if (!StringUtils.hasLength(docid)) {
            logger.error("The docID are required.");
            action.getViolation().add(new ViolationDTO("DOC_ID",
                    "DOC_ID", 1, "DOC_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return new ListWebDataservice(imageView(action, docid));
    }
}
