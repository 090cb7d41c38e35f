/*
 * Builds the view of one task request for display or editing. biz checks the graph list and the
 * "request" parameter, loads the request through requestLoad, then loads its UI form and fills a
 * RequestFormDTO with encoding, plugin name, submit action, graph input and rendered content.
 * Unlike the delete and update flows, a missing request or form is not an error: the DTO is
 * returned with whatever fields were set up to that point.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.itask.data.RequestFormDTO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class FirmTaskRequestLoadAbstraction extends FirmTaskAbstraction {
	
	@Inject
	protected TaskRequestBO requestBO;
	
	@Inject
	private TaskUIFormBO uiformBO;
	
	/**
	 * Overridable lookup; the default passes only the id and the current principal.
	 */
	protected TaskRequest requestLoad(String requestId, List<String> graphIds, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		return requestBO.loadRequestor(requestId, SecurityUtil.getPrincipal());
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
		RequestFormDTO dto = new RequestFormDTO();
		// When this is null the DTO goes back with nothing set.
		TaskRequest request = requestLoad( requestId, graphIds, action, params);
		if (request != null) {
			dto.setRequest(request);
			TaskUIForm form = uiformBO.load(request.getFormID() );
			if (form != null) {
				// Forms with attachments get multipart encoding, which a browser needs to post
				// file fields.
				if (form.isAttachment()) {
					dto.setEnctype( "multipart/form-data" );
					dto.setEncname( "enctype" );
				}
				dto.setPluginName( form.getPluginName() );
				// The submit action is the plugin's TICKET_CREATE service, looked up by the form's
				// plugin name.
				dto.setSubmitAction( UIFormUtil.getPluginServiceDTO( form.getPluginName(), PluginServiceType.TICKET_CREATE ) );
				dto.setGraphInput(form.getGraphInput ());
				
				// editmode and graphInput are put into params before the content builder is
				// called, so the builder receives them; params is the caller's map and keeps these
				// entries afterwards.
				params.put("editmode", editMode( request.getStatus() ) );
				if (StringUtils.hasLength(form.getGraphInput()))
					params.put("graphInput", form.getGraphInput());
//				build user request data form
				String[] contents = UIFormUtil.formUIContentBuilder( request.getRequestData(), form, action, params);
				// The builder may return one or two strings: the first becomes content and an
				// optional second becomes mcontent; null or an empty array leaves both unset.
				if (contents != null && contents.length >= 1) {
					dto.setContent( contents[0] );
					if (contents.length >= 2)
						dto.setMcontent(contents[1]);
				}
			}
			
		}
		return new ObjectWebDataservice(dto);
	}
}
