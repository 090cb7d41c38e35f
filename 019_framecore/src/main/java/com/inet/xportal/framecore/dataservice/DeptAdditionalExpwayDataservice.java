/*
 * Sends a stored additional-task package to other organisations through ExpwayBridgeAbstraction,
 * filling its hooks. getObject loads the package for the caller's organ. attachmentBuilder and
 * metaformBuilder build the outgoing attachments and form data, and getSubject gives the title.
 * service records the send on the package. In service, each organisation in senders gets a
 * transferData entry in the package's request data, and the package may move to FOLLOW status. The
 * package is saved before notifyUpdate is called.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.edxml.attachment.Attachment;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * 單位發送自建任務接口服務
 * 
 * <pre>
 * 
 *  package:String:自建任務封包編號
 *  remove:boolean:自建任務封包是否下架(true, false)
 *  note:String:注意事項
 * </pre>
 * 
 * 
 * 	URL：sphere/onegate/additional/expway.html
 *
 */
@Named("onegateadditionalexpway")
@XPortalDataService(roles = { "$receiver" }, description = "Additional service")
@XPortalPageRequest(uri = "onegate/additional/expway", result = "json-xstream", transaction = true, inherit = true)
public class DeptAdditionalExpwayDataservice 
		extends ExpwayBridgeAbstraction<AdditionalPackage> {
	
	@Inject
	private AdditionalPackageBO packageBO;
	@Inject
	private TaskRequestBO requestBO;
	
	// Applies the same checks as the load and delete services: a missing package parameter gives
	// PACKAGE_MISSED, and no match under the register's organ ID gives PACKAGE_NOT_FOUND.
	@Override
	protected AdditionalPackage getObject(FirmRegisterDTO register, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		
		String packageId = XParamUtils.getString("package", parameters);
		if (!StringUtils.hasLength(packageId)) {
			logger.error("Package ID is required.");
			action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		AdditionalPackage ap = packageBO.loadByOrganId(packageId, register.getOrganiId());
		if (ap == null) {
			logger.error("Package ID {} is not found.", packageId);
			action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		return ap;
	}

	@Override
	protected List<com.inet.edxml.attachment.Attachment> attachmentBuilder(
			AdditionalPackage object, FirmRegisterDTO register,
			AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		
		List<Attachment> attaches = new ArrayList<>();
		// With no attachments the method returns an empty list, never null.
		if (!CollectionUtils.isEmpty(object.getAttachments())) {
			// Delegates to the inherited overload, which fills the attaches list in place.
			attachmentBuilder(attaches, register, object.getAttachments(), action, parameters);
		}
		
		return attaches;
	}

	@Override
	protected JSONObject metaformBuilder(AdditionalPackage object,
			FirmRegisterDTO register, AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		
		JSONObject requestData = JSONObject.fromObject(object.getRequestData());
		// Whatever replyForOrgID the package's request data carried, the outgoing form data ends
		// with the caller's organ ID under that key.
		if (requestData.has("replyForOrgID")) {
			requestData.remove("replyForOrgID");
		}
		requestData.put("replyForOrgID", register.getOrganiId());
		
		return requestData;
	}
	
	@Override
	protected String getSubject(AdditionalPackage object,
			AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		
		return object.getSubject();
	}
	
	// Updates the package for this send, saves it, notifies, and returns the package as JSON.
	protected WebDataService service(FirmRegisterDTO register,
			List<com.inet.edxml.header.Organization> senders,
			AdditionalPackage ap, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		
		// One timestamp is taken up front, so every transfer entry written in this call carries
		// the same time.
		Calendar today = Calendar.getInstance();
		
		// remove defaults to true, so omitting it still tries the FOLLOW change. The status
		// changes only when no task request uses the package; otherwise it stays as it was.
		boolean remove = XParamUtils.getBoolean("remove", parameters, true);
		if (remove) {
			if (!requestBO.AdditionalInUsed(ap.getUuid())) {
				/** 请求为跟踪状态 */
				ap.setStatus(DataStatus.FOLLOW.name());
			}
		}
		
		JSONObject requestData = ap.getRequestData();
		// transferData is created on the first send, and later sends append to the existing array.
		// For example, a first send to two organs yields two entries, and a second send to one
		// organ makes three.
		if (!requestData.has("transferData")) {
			requestData.put("transferData", new JSONArray());
		}
		JSONArray transferData = requestData.getJSONArray("transferData");
		for (com.inet.edxml.header.Organization sender : senders) {
			JSONObject transfer = new JSONObject();
			transfer.put("organ", sender.getOrganId());
			// Every entry in one call gets the same note, the empty string when none is given, and
			// reply starts as false.
			transfer.put("note", XParamUtils.getString("note", parameters, ""));
			transfer.put("time", today.getTimeInMillis());
			transfer.put("reply", false);
			transferData.add(transfer);
		}
		// The edited request data is set back on the model before the update call.
		ap.setRequestData(requestData);
		
		// The save comes before notifyUpdate, so the notification runs after the new status and
		// transfer entries are persisted.
		packageBO.update(ap.getUuid(), ap);
		
		notifyUpdate(register, senders, ap, action, parameters);
		
		return new ObjectWebDataservice(ap);
	}
}
