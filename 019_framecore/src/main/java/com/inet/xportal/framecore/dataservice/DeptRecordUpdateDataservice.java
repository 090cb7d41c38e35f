/*
 * Extends the shared task-request update flow so that loading a request for update also syncs the
 * matching record's document list with that request. requestLoad loads the request with its graph.
 * documentBuilder then merges the request's attachments and the form's file fields into the
 * record's documents and saves the record through RecordProcessBO. The annotation runs the
 * endpoint in a transaction and through the file upload action.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.data.RecordDocDTO;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.itask.bizdataservice.FirmTaskRequestUpdateAbstraction;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named(value = "onegatedeptrecordupdate")
@XPortalDataService(roles = "$receiver", description = "Summary service")
@XPortalPageRequest(uri = "onegate/deptrecord/update", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class DeptRecordUpdateDataservice extends
		FirmTaskRequestUpdateAbstraction {
	@Inject
	protected RecordProcessBO recordBO;
	@Inject
	protected TaskUIFormBO uiformBO;

	/**
	 * Returns the loaded request even when the document step changes nothing, so the inherited
	 * update flow carries on with it; requestBO is inherited from the parent.
	 */
	protected TaskRequest requestLoad(String systemUUID,
			List<String> grapyhProp, AbstractBaseAction abstractAction,
			Map<String, Object> params) throws WebOSBOException {

		TaskRequest taskRequest = requestBO
				.loadGraph(systemUUID, grapyhProp);
		// Document syncing runs only when the request exists; a null request is returned as is.
		if (taskRequest != null) {
			documentBuilder(recordBO.loadByRequest(taskRequest.getUuid()),
					uiformBO.loadUIForm(grapyhProp, taskRequest.getFormID()),
					taskRequest, abstractAction, params);
		}
		return taskRequest;
	}

	private void documentBuilder(RecordProcess recordProcess, TaskUIForm uiForm,
			TaskRequest taskRequest, AbstractBaseAction abstractAction,
			Map<String, Object> params) {
		// Nothing is changed or saved when the request has no record, the form cannot be loaded,
		// or the form declares no attributes.
		if (recordProcess == null || uiForm == null || CollectionUtils.isEmpty(uiForm.getAttributes())) {
			return;
		}
		// First pass: each attachment becomes a document unless a document with the same field
		// name is already present, so repeated loads do not duplicate attachments.
		if (!CollectionUtils.isEmpty(taskRequest.getAttachments())) {
			for (FileInfoModel fileInfoModel : taskRequest.getAttachments()) {
				// add the attachment only if no document has its field name yet
				boolean exists = false;
				for (RecordDocDTO item : recordProcess.getDocuments()) {
					if(item.getFieldname().equals(fileInfoModel.getFieldname())){
						exists = true;
						break;
					}
				}
				if (!exists) {
					recordProcess.getDocuments().add(new RecordDocDTO(fileInfoModel));
				}
			}
		}
		
		// Second pass: every form attribute whose type string starts with FILE is matched to a
		// document by field name, and that document gets its title and hardcopy flag from the
		// request parameters.
		for (String nameFile : uiForm.getAttributes().keySet()) {
			String dtStr = uiForm.getAttributes().get(nameFile);
			logger.debug("file {} dtStrType {}", nameFile, dtStr);
			if (StringUtils.hasLength(dtStr) && dtStr.startsWith("FILE")) {
				boolean found=false;
				// The flag is read from the parameter named after the field plus "_hardcopy" and
				// defaults to false when that parameter is absent.
				boolean hardcopy = XParamUtils.getBoolean(nameFile
						+ "_hardcopy", params, false);
				logger.debug("hardcopy is {}", hardcopy);
				for (RecordDocDTO item : recordProcess.getDocuments()) {
					if (nameFile.equals(item.getFieldname())) {
						logger.debug("update document {} with hardcopy {}", nameFile, hardcopy);
						// The title is the type string without its first five characters, e.g.
						// "FILE:Passport" gives "Passport"; a value of exactly "FILE" leaves the
						// title unchanged.
						if(dtStr.length()>5){
							item.setTitle(dtStr.substring(5));
						}
						item.setHardcopy(hardcopy);
						found=true;
						break;
					}
				}
				// A file field with no existing document is added only when it is marked as
				// hardcopy. The new document is stored in a folder named by the request uuid, with
				// the "_note" parameter as its brief, or an empty brief when that parameter is
				// absent.
				if (!found && hardcopy) {
					RecordDocDTO recordDocDTO = new RecordDocDTO();
					logger.debug("new document {} with hardcopy {}", nameFile, hardcopy);
					recordDocDTO.setFieldname(nameFile);
					recordDocDTO.setHardcopy(XParamUtils.getBoolean(nameFile
							+ "_hardcopy", params, false));
					recordDocDTO.setFolder(taskRequest.getUuid());
					recordDocDTO.setFile(nameFile);
					recordDocDTO.setBrief(XParamUtils.getString(nameFile
							+ "_note", params, ""));
					if(dtStr.length()>5){
						recordDocDTO.setTitle(dtStr.substring(5));
					}
					recordProcess.getDocuments().add(recordDocDTO);
				}
			}
		}
		// The record is saved once, after both passes, whether or not anything changed.
		recordBO.update(recordProcess.getUuid(), recordProcess);



	}
}
