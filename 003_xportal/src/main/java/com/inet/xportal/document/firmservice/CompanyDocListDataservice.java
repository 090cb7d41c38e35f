/*
 * Lists the documents of a company folder page by page for firm admins. It reuses the inherited
 * folder checks but replaces the file lookup, so no file parameter is needed.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("docxfirmfilelist")
@XPortalDataService(roles = "$firm_admin", description = "Document service")
@XPortalPageRequest(uri = "docx/firmfile/list", result = "json-xstream")
public class CompanyDocListDataservice extends CompanyDocAbstraction {

    @Override
    @SuppressWarnings("unchecked")
    protected ObjectDocument loadDocument(FolderDocument folder, AbstractBaseAction action,
            Map<String, Object> data) throws WebOSBOException {
        // Returns an empty ObjectDocument without reading the file parameter, so the request
        // succeeds without one; biz does not use this argument.
        return new ObjectDocument();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected WebDataService biz(FolderDocument folder, ObjectDocument document,
             AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // The defaults are page 0 and size 20. The third query argument is pageSize times
        // pageNumber in int arithmetic, so page 2 of size 20 gives 40, and the order parameter is
        // passed through as read.
        int pageNumber = XParamUtils.getInteger("pageNumber", data, 0);
        int pageSize = XParamUtils.getInteger("pageSize", data, 20);
        return new ObjectWebDataservice(
                documentBO.queryCompanyShared(folder.getUuid(), XParamUtils.getString("order", data),
                        pageSize * pageNumber, pageSize));
    }
}
