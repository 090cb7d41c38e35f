/*
 * Loads a task request named by the "request" parameter and returns it, with its rendered form, as
 * the JSON result. Bad or unknown ids add a violation to the action and throw. When the request
 * has a form, it builds the form content from the stored request data. It then puts that data on
 * the value stack and runs the form's data services. Last, it evaluates the form templates and
 * attaches the form's scripts.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.RequestFormDTO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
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
 * 
 * Request data service.<BR>
 *
 */
@Named("requestdatawarehouseload")
@XPortalDataService(description = "Request data service", roles = {"$firm_user"})
@XPortalPageRequest(uri="request/warehouse/load", inherit=true, result="json-xstream")
public class RequestDataLoadDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(RequestDataLoadDataservice.class);

	@Inject
	private TaskRequestBO requestBO;
	@Inject
	private TaskUIFormBO uiformBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// get request ID
		String request = XParamUtils.getString("request", params);
		// hasLength is false for both null and an empty string, so either case records
		// REQUEST_ID_MISSED before aborting.
		if( !StringUtils.hasLength(request) ) {
			logger.error("The request ID is required");
			action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// load model
		TaskRequest model = requestBO.load(request);
		// An unknown id is reported as REQUEST_NOT_FOUND under the same field code, so a client
		// can tell a missing id from a wrong one.
		if( model==null ) {
			logger.error("The request {} is not found.", request);
			action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// start preparing
		RequestFormDTO dto = new RequestFormDTO();
		dto.setRequest(model);

		// load form
		TaskUIForm form = uiformBO.load(model.getFormID());
		// Without a form, the response carries only the request model, with no content or
		// mcontent.
		if( form != null ) {
			String[] content = UIFormUtil.formUIContentBuilder(model.getRequestData(), form, action, params);
			// Index 0 feeds content and index 1, if present, feeds mcontent; for example, a
			// one-element result sets only content, and a null or empty array sets neither.
			if( content!=null && content.length>=1 ) {
				dto.setContent(content[0]);
				if( content.length>=2 ) {
					dto.setMcontent(content[1]);
				}
			}
			// Set before the data services and template evaluation below, so both can read the
			// stored request data as formreqdata.
			action.getValueStack().set("formreqdata", model.getRequestData());
			if( !CollectionUtils.isEmpty(form.getDataservices()) ) {
				for( String svr : form.getDataservices() ) {
					try {
						// Any Throwable is logged and skipped, so one failing data service stops
						// neither the others nor the load.
						action.serviceExecute(svr);
					} catch (Throwable e) {
						logger.warn("Service {} is fail executed. {}", svr, e);
					}
				}
			}

			StringWriter writer = new StringWriter();
			action.evaluation(writer, params, form.getContent(), "ERROR!");
			// Replaces the content set from the builder above with the evaluated form template.
			dto.setContent(writer.toString());
			logger.debug("After generation: {}",dto.getContent());
			
			try {
				writer.close();
			} catch (Throwable e) {}
			
			if( StringUtils.hasLength(form.getMcontent()) ) {
				writer = new StringWriter();
				action.evaluation(writer, params, form.getMcontent(), "ERROR!");
				dto.setMcontent(writer.toString());

				try {
					writer.close();
				} catch (Throwable e) {}
			}

			if( StringUtils.hasLength(form.getJsfunction()) ) {
				action.attachJs("", form.getJsfunction());
			}
			if( StringUtils.hasLength(form.getJsmask()) ) {
				action.attachJs("", form.getJsmask());
			}

		}

		// return
		return new ObjectWebDataservice(dto);
	}

}
