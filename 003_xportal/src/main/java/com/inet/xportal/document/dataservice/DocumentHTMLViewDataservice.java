/*
 * Binds the docx/htmlview endpoint, limited to firm users, to the inherited
 * AbstractionDocxHTMLView behaviour, and supplies the injected ObjectDocumentBO as the document
 * business object that this behaviour works through.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Inject;
import javax.inject.Named;

@Named("docxhtmlview")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/htmlview", inherit = true, result = "json-xstream")
public class DocumentHTMLViewDataservice extends AbstractionDocxHTMLView {
    @Inject
    private ObjectDocumentBO docxBO;

    @Override
    protected AbstractionDocumentBO getDocXBO() {
        return docxBO;
    }
}
