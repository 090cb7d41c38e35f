/*
 * Deletes a company-shared file for firm admins on docx/firmfile/delete, inside a transaction; the
 * inherited service has already resolved the folder and the named file before biz runs.
 */
package com.inet.xportal.document.firmservice;

import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("docxfirmfiledelete")
@XPortalDataService(roles = "$firm_admin", description = "Document service")
@XPortalPageRequest(uri = "docx/firmfile/delete", transaction = true, result = "json-xstream")
public class CompanyDocDeleteDataservice extends CompanyDocAbstraction {

    @Override
    @SuppressWarnings("unchecked")
    protected WebDataService biz(FolderDocument folder, ObjectDocument document,
            AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // The removed document object is still returned as the response body, so the caller
        // receives what was deleted.
        documentBO.remove(document);
        return new ObjectWebDataservice(document);
    }
}
