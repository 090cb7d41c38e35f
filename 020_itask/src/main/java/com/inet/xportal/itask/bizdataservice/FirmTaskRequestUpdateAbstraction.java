/*
 * Saves edits to an existing task request. biz validates the graph list and the "request"
 * parameter and loads the request. Only when editMode accepts the request's status does it copy
 * typed form values from params into the request data, close a linked additional package, move
 * UPDATE to SUBMITTED and store the result through requestBO. When editing is not allowed, nothing
 * is saved and the loaded request is returned unchanged.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.datatype.impl.StringDtType;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class FirmTaskRequestUpdateAbstraction extends FirmTaskAbstraction {
	
	@Inject
	protected TaskRequestBO requestBO;
	@Inject
	private TaskUIFormBO uiformBO;
	@Inject
	private AdditionalPackageBO packageBO;
	
	
	/**
	 * Overridable lookup; by default only the id and the current principal are used.
	 */
	protected TaskRequest requestLoad(String requestId, List<String> graphIds, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		return requestBO.loadRequestor(requestId, SecurityUtil.getPrincipal());
	}
	
	/**
	 * Marks the additional package given by the request parameters as completed
	 * @param model
	 * @param profile
	 * @param request
	 * @param action
	 * @param params
	 * @throws WebOSBOException 
	 */
	protected void additionalBuilder(SiteDataModel model, SubFirmProfile profile, TaskRequest request, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		// Nothing happens when the additionalID parameter is absent or empty, or when no package
		// matches it within the organisation given by UIFormUtil.getOrganId.
		String additionalId = XParamUtils.getString("additionalID", params);
		if (StringUtils.hasLength(additionalId)) {
			AdditionalPackage ap = packageBO.loadByOrganId(additionalId, UIFormUtil.getOrganId(model, profile) );
			if (ap != null) {
//				Close additional package for update after submitting
				ap.setCompletedTime( System.currentTimeMillis() );
				ap.setStatus( DataStatus.COMPLETED.name() );
				packageBO.update(additionalId, ap);
			}
		}
	}
	
	@Override
	protected WebDataService biz (SiteDataModel model, SubFirmProfile profile, List<String> graphIds, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		if (CollectionUtils.isEmpty(graphIds)) {
			logger.error("There is no graph in this user context");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND" ));
			throw new WebOSBOException("Bad request!");
		}
		String requestId = XParamUtils.getString("request", params);
		if (!StringUtils.hasLength(requestId)) {
			logger.error("The request ID is required");
			action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_ID_MISSED" ));
			throw new WebOSBOException("Bad request!");
		}
		TaskRequest request = requestLoad( requestId, graphIds, action, params);
		
		if (request == null) {
			logger.error("The request ID is not found");
			action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_NOT_FOUND" ));
			throw new WebOSBOException("Bad request!");
		}
//		Request data is only changed while the request status allows editing
		logger.debug("Status of item: {}", request.getStatus());
		if (editMode( request.getStatus() )) {
			TaskUIForm form = uiformBO.load( request.getFormID() );
			if (form != null) {
				// Only params whose key is a form attribute are copied, so a stray request
				// parameter cannot add fields to the request data.
				for(String key: params.keySet()) {
					if (!form.getAttributes().containsKey(key))
						continue;
					Object value = params.get(key);
					if (value == null)
						continue;
					String attributeType = form.getAttributes().get(key );
					if (!StringUtils.hasLength(attributeType))
						continue;
					// Values of file attributes are not written into the request data by this
					// loop.
					if (attributeType.startsWith("FILE:") )
						continue;
					// The value goes through setValue/getValue of the DtType built from the
					// attribute's type string; a type the builder cannot build gives null and the
					// key is skipped.
					DtType type = DtTypeBuilder.buildDtType(attributeType );
					if (type == null)
						continue;
					type.setValue(value);
					// String values are HTML-escaped before they are stored, so "<b>" is kept as
					// "&lt;b&gt;".
					if (type instanceof StringDtType) {
						request.getRequestData().element(key, StringEscapeUtils.escapeHtml(((StringDtType) type).getValue()));
						continue;
					}
					// Non-string types are stored as the DtType returns them, without escaping.
					request.getRequestData().element(key, type.getValue() );
				}
			}
			
			logger.debug("additionalBuilder...");
			// Runs before the status change and the save, so the package is marked completed
			// within the same transactional call as the request update.
			additionalBuilder(model, profile, request, action, params);
			// A request sent back for update becomes SUBMITTED once edited; other editable
			// statuses keep their value.
			if (FirmTaskStatus.UPDATE.name().equals( request.getStatus() ))
				request.setStatus( FirmTaskStatus.SUBMITTED.name() );
			
//			update request
			logger.debug("requestBO update...");
			// The cast needs the action to be a FileUploadAction, which the update dataservice
			// configures; form may be null here when no form was found.
			requestBO.update(request, form, (FileUploadAction)action, params);
			logger.debug("FirmTaskRequestUpdateAbstraction is completed.");
		}
		
		return new ObjectWebDataservice(request);
	}
}
