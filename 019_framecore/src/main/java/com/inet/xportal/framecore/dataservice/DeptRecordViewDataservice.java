/*
 * Loads one record of the caller's organization and returns it as a RecordViewDTO. The DTO carries
 * the record's task request, an optional reply organization and, when asked, the result of the
 * request's application plugin. The record is found either by its own id in the record parameter
 * or by its task request id in the request parameter. When neither finds it, a violation is
 * recorded and the call fails.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.edxml.header.Organization;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.data.RecordViewDTO;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.PluginServiceDTO;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * View a Record
 * 
 */
@Named(value = "onegatedeptrecordview")
@XPortalDataService(roles = "$firm_user", description = "Summary service")
@XPortalPageRequest(uri = "onegate/deptrecord/view", inherit = true, result = "json-xstream")
public class DeptRecordViewDataservice extends DeptBaseAbstraction {
	@Inject
	private RecordProcessBO recordBO;
	@Inject
	private TaskRequestBO taskBO;

	@Override
	protected WebDataService service(FirmRegisterDTO firmRegisterDTO,
			FirmProfileModel firmProfileModel,
			SubFirmProfile subFirmProfileModel,
			AbstractBaseAction webOSAbstractAction, Map<String, Object> values)
			throws WebOSBOException {
		String systemUUID = XParamUtils.getString("record", values);

		RecordProcess record = null;
		// The record parameter takes precedence; request is consulted only when record is missing
		// or empty.
		if (StringUtils.hasLength(systemUUID)) {
			record = recordBO.loadByUUID(systemUUID,
					firmRegisterDTO.getOrganiId());
		} else {
			systemUUID = XParamUtils.getString("request", values);
			if (StringUtils.hasLength(systemUUID)) {
				record = recordBO.loadByRequest(systemUUID);
				// A record found by its request is looked up a second time by its uuid with the
				// organization id, the same call the record branch makes.
				if (record != null) {
					record = recordBO.loadByUUID(record.getUuid(),
							firmRegisterDTO.getOrganiId());
				}
			}
		}
		// The RECORD_NOT_FOUND violation is added before throwing, so the caller can read the
		// reason from the action.
		if (record == null) {
			logger.error("Record is not found.");
			webOSAbstractAction.getViolation().add(
					new ViolationDTO("RECORD_ID", "RECORD_ID", 1,
							"RECORD_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		RecordViewDTO recordViewDTO = new RecordViewDTO(record);
		recordViewDTO.setRequest(taskBO.load(record.getRequestID()));
		// The reply organization from the inherited replyMarked is set only when it is non-null.
		Organization org = replyMarked(record);
		if (org != null) {
			recordViewDTO.setReply(org);
		}
		// The plugin result is loaded only when appresult is true; the parameter defaults to
		// false.
		if (XParamUtils.getBoolean("appresult", values, false)) {
			recordViewDTO.setResult(getAppResult(recordViewDTO.getRequest(),
					webOSAbstractAction));
		}
		return new ObjectWebDataservice(recordViewDTO);
	
	}
	
	/**
	 * Runs the application's TICKET_RESULT_LOAD plugin bean, if one is registered for the app id,
	 * and returns the bean's output; returns null when no such bean is registered.
	 */
	private Object getAppResult(TaskRequest taskRequest,
			AbstractBaseAction webOSAbstractAction) throws WebOSBOException {
		PluginServiceDTO appLoads = UIFormUtil.getPluginServiceDTO(
				taskRequest.getAppID(),
				PluginServiceType.TICKET_RESULT_LOAD);
		if (appLoads != null) {
			// The request uuid is placed in the action's request parameters under requestID before
			// the bean is executed, so it is present when the bean runs.
			webOSAbstractAction.getRequestParams().put(
					"requestID",
					taskRequest.getUuid());
			return webOSAbstractAction.serviceExecute(
					appLoads.getBeanName(), false);
		}
		return null;

	}

}
