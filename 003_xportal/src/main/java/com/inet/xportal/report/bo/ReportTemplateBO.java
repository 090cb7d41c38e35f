/*
 * Binds the template store to ObjectDocumentBO as its file store, and lets each ReportTemplate
 * build its own ObjectDocument descriptor.
 */
package com.inet.xportal.report.bo;

import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.report.model.ReportTemplate;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ReportTemplateBO")
public class ReportTemplateBO extends ReportTemplateAbstraction<ObjectDocument> {

    /**
     * Injected after construction, so getFileBO gives null until injection is done.
     */
    @Inject
    private ObjectDocumentBO docBO;
    
    @Inject
    protected ReportTemplateBO(MagicContentBF bf) {
	super(bf);
    }

    @Override
    protected AbstractBaseFileBO<ObjectDocument> getFileBO() {
	return docBO;
    }

    @Override
    protected final ObjectDocument docBuilder(ReportTemplate data) {
	return data.docBuilder();
    }
}
