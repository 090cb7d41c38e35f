/*
 * Connects the upload logic of XDocumentAbstraction to the injected ObjectDocumentBO, which acts
 * as its document store.
 */
package com.inet.xportal.document.bo;

import javax.inject.Inject;
import javax.inject.Named;

@Named("XDocumentBO")
public class XDocumentBO extends XDocumentAbstraction{
    @Inject
    private ObjectDocumentBO docxBO;

    @Override
    protected AbstractionDocumentBO getDocXBO()
    {
        return docxBO;
    }
}
