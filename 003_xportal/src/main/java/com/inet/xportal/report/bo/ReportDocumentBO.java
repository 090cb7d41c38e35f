package com.inet.xportal.report.bo;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.nosql.web.bf.MagicContentBF;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Report storage, file content handled by {@link ObjectDocumentBO}.
 *
 */
@Named("ReportDocumentBO")
public class ReportDocumentBO extends ReportResultAbstraction {

    /**
     * @param bf - The factory builder
     */
    @Inject
    protected ReportDocumentBO(MagicContentBF bf) {
        // The report collection name is fixed by the parent constructor.
        super(bf);
    }

    /**
     * File content is stored and read through this injected bean. It stays null until field
     * injection completes.
     */
    @Inject
    private ObjectDocumentBO docxBO;

    @Override
    protected AbstractionDocumentBO getDocBO() {
        return docxBO;
    }

}
