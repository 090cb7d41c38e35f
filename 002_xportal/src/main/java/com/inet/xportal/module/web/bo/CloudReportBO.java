/*
 * Stores spreadsheet report templates for cloud management through the document store, which
 * ObjectDocumentBO provides. initiateTemplate builds one template for a given type, reads its file
 * from the resource named in the templates map, and saves both together. firmTemplateInit calls it
 * once for each type in the map, but only when the site has no template for the application yet.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.report.bo.ReportTemplateAbstraction;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.ResourceUtil;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudReportBO")
public class CloudReportBO extends ReportTemplateAbstraction<ObjectDocument> {

	@Inject
	private ObjectDocumentBO docBO;

	@Inject
	protected CloudReportBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected AbstractBaseFileBO<ObjectDocument> getFileBO() {
		// The raw cast lets ObjectDocumentBO serve as the file store for ObjectDocument templates.
		return (AbstractBaseFileBO) docBO;
	}

	@Override
	protected ObjectDocument docBuilder(ReportTemplate model) {
		return model.docBuilder();
	}

	public ReportTemplate initiateTemplate(Map<String, String> templates, String site, String application, String type)
			throws WebOSBOException, URISyntaxException {
		ReportTemplate payment = new ReportTemplate();
		payment.setSite(site);
		// The application is always fixed to "CLOUD-MNGM", and the application argument is stored
		// as the module, which matches the query in firmTemplateInit.
		payment.setApplication("CLOUD-MNGM");
		payment.setModule(application);
		payment.setType(type);
		// The map value serves as both the template name and the resource path that the file is
		// read from.
		payment.setName(templates.get(type));

		String templateName = templates.get(type);
		InputStream input = ResourceUtil.getResourceAsInputStream(templateName);
		// The template is saved together with its file content as "application/vnd.ms-excel", and
		// the uuid returned by add is kept on the returned template.
		payment.setUuid(add(payment, input, "application/vnd.ms-excel"));

		return payment;
	}

	public void firmTemplateInit(Map<String, String> templates, String site, String application) throws WebOSBOException, URISyntaxException {
		SearchDTO<ReportTemplate> dto = query(site, "CLOUD-MNGM", application);
		// Templates are seeded only when the query finds nothing, so calling this again does not
		// create duplicates for a site that already has them.
		if (dto == null || dto.getTotal() <= 0l) {
			for (String type : templates.keySet()) {
				initiateTemplate(templates, site, application, type);
			}
		}
	}
}
