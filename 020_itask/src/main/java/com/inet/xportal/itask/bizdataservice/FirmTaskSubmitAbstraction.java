/*
 * Fills in and saves a task request submitted from a UI form. biz copies identity and form fields
 * onto the request, then fills the additional id, total time, appointment and expiry only where
 * they are still unset. It does this through overridable builders that by default read request
 * parameters. It then builds the request data, chooses QUEUE or SUBMITTED, and either updates a
 * request that already has a uuid or adds a new one.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public abstract class FirmTaskSubmitAbstraction extends FirmTaskSubmitBase {
	
	/**
	 * The default reads additionalID from action.getRequestParams(), not from params, and ignores
	 * the form attributes it is given.
	 */
	protected String additionalBuilder(SiteDataModel model, SubFirmProfile profile, Map<String, String> attributes, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		return XParamUtils.getString("additionalID", action.getRequestParams());
	}
	
	/**
	 * Empty hook, called only for new requests just before they are added.
	 */
	protected void externalDataTaskRequest(SiteDataModel model, SubFirmProfile profile, TaskRequest request, AbstractBaseAction action, Map <String,Object> params) {
		
	}
	
	protected int totalTimeBuilder(SiteDataModel model, SubFirmProfile profile, String additionalId, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		// Defaults to 0 when "hour" is absent, so total time stays unset.
		return XParamUtils.getInteger("hour", action.getRequestParams(), 0);
	}
	
	protected long appointmentBuilder(SiteDataModel model, SubFirmProfile profile, int totalTime, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		return XParamUtils.getLong("appointment", action.getRequestParams(), 0L);
	}
	
	protected long expiredTimeBuilder(SiteDataModel model, SubFirmProfile profile, String additionalId, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		return XParamUtils.getLong("expiredTime", action.getRequestParams(), 0L);
	}
	
	protected List<String> subfixExclusive(TaskUIForm form) {
		return null;
	}
	
	@Override
	protected void biz(SiteDataModel model, SubFirmProfile profile, TaskUIForm form, TaskRequest request, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		
		request.setRequestor(SecurityUtil.getPrincipal());
		request.setRequestorName( SecurityUtil.getAlias() );
  		request.setGraphID( form.getGraphID() );
  		request.setName( form.getName() );
  		request.setAppID( form.getPluginName() );
  		request.setFormID( form.getUuid() );
  		request.setReceiptNo( XParamUtils.getString("receiptNo", params) );
		request.setOrganId( UIFormUtil.getOrganId(model, profile) );
		
		// Each builder runs only when its field is still unset (empty string, or a value <= 0), so
		// values already on the request are kept. The order matters because total time receives
		// the additional id and the appointment receives the total time.
		if (!StringUtils.hasLength( request.getAdditionalID() )) {
			logger.debug("additionalBuilder is building...");
			request.setAdditionalID( additionalBuilder(model, profile, form.getAttributes() , action, params ) );
		}
  		if (request.getTotalTime() <= 0) {
  			logger.debug("totalTimeBuilder is building...");
  			request.setTotalTime(totalTimeBuilder(model, profile, request.getAdditionalID(), action, params) );
  		}
  		if (request.getAppointment() <= 0) {
  			logger.debug("appointmentBuilder is building...");
  			request.setAppointment(appointmentBuilder(model, profile, request.getTotalTime(), action, params) );
  		}
  		if (request.getExpiredTime() <= 0) {
  			logger.debug("expiredTimeBuilder is building...");
  			request.setExpiredTime( expiredTimeBuilder(model, profile, request.getAdditionalID(), action, params) );
  		}
  		logger.debug("Subject is building...");
  		// The subject parameter always overwrites the subject; an absent or empty one falls back
  		// to the form brief.
  		request.setSubject( XParamUtils.getString("subject", params));
  		if (!StringUtils.hasLength(request.getSubject())) {
  			request.setSubject(form.getBrief());
  		}
  		
  		logger.debug("requestDataBuilder is building : {}", request.getRequestData());
  		
  		// subfixExclusive(form) is null by default and is handed to the builder as is.
  		UIFormUtil.requestDataBuilder(request.getRequestData(), subfixExclusive(form), form.getAttributes(), params);
  		logger.debug("Save form request data");
  		// The status is set after the request data is built and before saving, so the stored
  		// record carries QUEUE or SUBMITTED.
  		if (queueRequest(action, params)) {
			request.setStatus( FirmTaskStatus.QUEUE.name() );
		}
		else {
			request.setStatus( FirmTaskStatus.SUBMITTED.name() );
		}
  		// A uuid marks an existing record, which is updated. Otherwise the external-data hook runs
  		// and the id returned by add becomes the uuid.
  		if (StringUtils.hasLength(request.getUuid())) {
  			taskRequestBO.update(request, form, (FileUploadAction)action, params);
		}
		else {
  			externalDataTaskRequest(model, profile, request, action, params);
	  		request.setUuid(taskRequestBO.add(request, form, (FileUploadAction) action, params) );
		}
	}
}
