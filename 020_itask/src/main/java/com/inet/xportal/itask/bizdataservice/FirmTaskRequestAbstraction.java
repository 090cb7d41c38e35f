/*
 * Prepares what a user needs to open a new ticket from a chosen form. It checks the graph context,
 * then loads the form named by the form param from those graphs. It then builds a TaskFormDTO with
 * the form's content and attachments, plus start node info when zone and context are given.
 * Subclasses can supply prefilled data and attachments by overriding the two Load hooks, which by
 * default give no data and an empty list.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.itask.data.TaskFormDTO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * This service prepare all infomation when user request open a new ticket with specific form id.
 * 
 */
public abstract class FirmTaskRequestAbstraction extends FirmTaskAbstraction {
	@Inject
	protected TaskUIFormBO uiformBO;
	
	/**
	 * Requires a non-empty form param and a form that belongs to one of graphIds; each failure
	 * adds its own violation and throws.
	 */
	protected TaskUIForm loadFormUI(SiteDataModel siteModel, SubFirmProfile orgModel, List<String> graphIds, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String formUUID = XParamUtils.getString("form", params);
		logger.debug("Form UUID: {}", formUUID);
		if (!StringUtils.hasLength(formUUID)) {
			logger.error("The form UUID is required.");
			action.getViolation().add(new ViolationDTO("FORM_ID", "FORM_ID", 1, "FORM_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		TaskUIForm uiForm = uiformBO.loadUIForm(graphIds, formUUID);
		logger.debug("Load formID: {} with graphs: {}", uiForm, graphIds);
		if (uiForm == null) {
			logger.error("The form {} is not found.", formUUID);
			action.getViolation().add(new ViolationDTO("FORM_ID", "FORM_ID", 1, "FORM_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		return uiForm;
	}
	
	/**
	 * By default no prefilled data is handed to the content builder.
	 */
	protected JSONObject LoadRequestData(SiteDataModel siteModel, SubFirmProfile orgModel, TaskUIForm uiForm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException{
		return null;
	}
	
	/**
	 * The default is a new empty list, so attachments are never null unless a subclass overrides
	 * this.
	 */
	protected List<FileAttachment> LoadRequestAttachment(SiteDataModel siteModel, SubFirmProfile orgModel, TaskUIForm uiForm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException{
		return new ArrayList<FileAttachment>();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected WebDataService biz(SiteDataModel siteModel, SubFirmProfile orgModel, List<String> graphIds, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		
		if (CollectionUtils.isEmpty(graphIds)) {
			logger.error("There is no graph in this user context");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		TaskUIForm uiForm = loadFormUI(siteModel, orgModel, graphIds, action, params);
		
		TaskFormDTO dto = new TaskFormDTO();
		dto.setBrief(uiForm.getBrief());
		dto.setGraphID(uiForm.getGraphID());
		dto.setGraphInput(uiForm.getGraphInput());
		dto.setFormID(uiForm.getUuid());
		dto.setName(uiForm.getName());
		// Forms that take attachments get multipart encoding so files can be uploaded with the
		// request.
		if(uiForm.isAttachment()){
			dto.setEnctype("multipart/form-data");
			dto.setEncname("enctype");
		}
		// editmode and graphInput are put into params before the content builder runs, since the
		// builder receives the same map.
		params.put("editmode", true);
		if (StringUtils.hasLength(uiForm.getGraphInput())){
			params.put("graphInput", uiForm.getGraphInput());
		}
		logger.debug("formUI content builder for this request");
		String[] contents = UIFormUtil.formUIContentBuilder(LoadRequestData(siteModel, orgModel,uiForm,action,params), uiForm, action, params);
		// The first entry is the content and the optional second is the mcontent; a null or empty
		// array leaves both unset.
		if (contents != null && contents.length >= 1) {
			dto.setContent(contents[0]);
			if (contents.length >= 2) dto.setMcontent(contents[1]);
		}
		logger.debug("build attachment file from data request");
		dto.setAttachments(LoadRequestAttachment(siteModel, orgModel, uiForm, action, params));
		String zone = XParamUtils.getString("zone", params);
		String department = XParamUtils.getString("context", params);
		// Start node info is fetched only when both zone and context params are non-empty, with
		// the graph request param set to the form's graph just before the call; a null result
		// leaves nodeInfo unset.
		if(StringUtils.hasLength(zone) && StringUtils.hasLength(department)){
			logger.debug("exec service cloudwflprocstartinfo",dto.getGraphID());
			action.getRequestParams().put("graph", dto.getGraphID());
			List result = (List) action.serviceExecute("cloudwflprocstartinfo");
			logger.debug("nodeInfo {}",result);
			if(result != null) dto.setNodeInfo(result);
		}

		logger.debug("do biz completed");
		return new ObjectWebDataservice(dto);
	}

}
