/*
 * Loads one application form for the caller and renders it into a response object. The form is
 * looked up by the required form parameter together with the caller's principal and groups. The
 * data services the form names run first and their results go onto the action's value stack. Then
 * the form's main and mobile content are evaluated through the action, and any script snippets are
 * attached. When no form is found, an empty DTO is returned.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ApplicationFormBO;
import com.inet.xportal.nosql.web.data.ApplicationFormDTO;
import com.inet.xportal.nosql.web.model.ApplicationForm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.StringWriter;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service used to load an application form with provide ID or
 * <b>uuid</b>.
 * <p>
 * This service will include some logic:
 * <ul>
 * <li>Bind context data to application form.</li>
 * <li>Generate a final html for loading.</li>
 * </ul>
 */
@Named("systemapplicationfrmload")
@XPortalPageRequest(uri = "system/application/frmload", result = "json-xstream")
@XPortalDataService(roles = { "$firm_user" }, description = "Application Form service")
public class ApplicationFormLoadDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationFormLoadDataservice.class);

	@Inject
	private ApplicationFormBO formBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> xViewParam) throws WebOSBOException {
		String formId = XParamUtils.getString("form", xViewParam);
		// An empty or missing form parameter records a FORM_ID violation and aborts the request
		// with an exception.
		if (!StringUtils.hasLength(formId)) {
			logger.error("The form ID is required");
			action.getViolation().add(new ViolationDTO("FORM_ID", "FORM_ID", 1, "FORM_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		ApplicationFormDTO dto = new ApplicationFormDTO();
		ApplicationForm form = formBO.loadForm(formId, SecurityUtil.getPrincipal(),
				CollectionUtils.asList(SecurityUtil.getGroup().split(",")));
		// When the lookup yields null, every step below is skipped and the caller gets a DTO with
		// no fields set.
		if (form != null) {
			// Forms flagged as having attachments are marked for multipart submission.
			if (form.isAttachment()) {
				dto.setEnctype("multipart/form-data");
				dto.setEncname("enctype");
			}

			if (!CollectionUtils.isEmpty(form.getDataservices())) {
				// Each entry maps a reference name to a service path; a failure in one service is
				// logged and skipped, so the remaining services and the rendering still run.
				for (String serviceReference : form.getDataservices().keySet()) {
					String servicePath = form.getDataservices().get(serviceReference);
					try {
						Object dataServiceResponse = action.serviceExecute(servicePath, false);
						if (dataServiceResponse != null) {
							// push the service result into the value stack under its reference name
							action.getValueStack().set(serviceReference, dataServiceResponse);
						}
					} catch (Throwable t) {
						logger.warn("Service {} is fail executed. {}", servicePath, t);
					}
				}
			}

			// Rendering happens after all services have run, so their results are already on the
			// value stack when the content is evaluated.
			StringWriter writer = new StringWriter();
			action.evaluation(writer, xViewParam, form.getContent(), "ERROR!");
			dto.setContent(writer.toString());
			logger.debug("After generation: {}", dto.getContent());
			try {
				writer.close();
			} catch (Throwable t) {
			}

			// Mobile content is optional; when it is empty, the DTO's mobile content stays unset.
			if (StringUtils.hasLength(form.getMcontent())) {
				writer = new StringWriter();
				action.evaluation(writer, xViewParam, form.getMcontent(), "ERROR!");
				dto.setMcontent(writer.toString());
				try {
					writer.close();
				} catch (Throwable t) {
				}
			}

			if (StringUtils.hasLength(form.getJsfunction())) {
				action.attachJs("", form.getJsfunction());
			}

			if (StringUtils.hasLength(form.getJsmask())) {
				action.attachJs("", form.getJsmask());
			}
		}
		return new ObjectWebDataservice(dto);
	}

}
