/*
 * Serves the binary view request by checking that the fileID and element parameters are present,
 * then handing the file lookup to the calendar service. The bytes returned are wrapped for the
 * stream result declared in the page request annotation.
 */
package com.inet.xportal.calbuilder.dataservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("calbuildermainboardbinaryview")
@XPortalDataService(description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/mainboard/binary/view", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class MainboardBinaryViewDataservice extends DataServiceMarker {

	private final static Logger logger = LoggerFactory.getLogger(MainboardBinaryViewDataservice.class);
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		String fileID = XParamUtils.getString("fileID", parameters);
		// An absent or empty fileID adds a FILE_MISSED violation to the action and throws before
		// any service call.
		if(!StringUtils.hasLength(fileID)){
			logger.error("FileID is required");
			action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		String element = XParamUtils.getString("element", parameters);
		// The element check comes after the fileID check, so a request missing both reports only
		// the fileID violation.
		if(!StringUtils.hasLength(element)){
			logger.error("Element ID is required");
			action.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		// The cast depends on the annotation declaring FileDownloadAction as the action class; the
		// optional view parameter is forwarded unchecked.
		Object bytes =  CalFactoryManager.INSTANCE.service().downloadFile(element, "", fileID, XParamUtils.getString("view", parameters), (FileDownloadAction)action);
		return new ObjectWebDataservice(bytes);
	}

}
