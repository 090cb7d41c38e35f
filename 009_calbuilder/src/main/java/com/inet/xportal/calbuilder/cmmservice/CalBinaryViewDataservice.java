/*
 * Streams a stored file attached to a calendar element for the $community role. The page request
 * routes it through FileDownloadAction with a stream result. Both "fileID" and "element" are
 * required. A missing value adds a violation to the action and aborts with a bad-request
 * exception; otherwise the download is delegated to the calendar service under the current
 * principal.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.dataservice.CalBaseAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Binary view
 * 
 */
@Named("calbuilderbinaryview")
@XPortalDataService(roles = "$community", description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/binary/view", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class CalBinaryViewDataservice extends CalBaseAbstraction {
    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile firmProfile, AbstractBaseAction action,
            Map<String, Object> jsonParamsMap) throws WebOSBOException {
        // Checked before the element, so a request missing both values reports only FILE_MISSED.
        String fileID = XParamUtils.getString("fileID", jsonParamsMap);
        if (!StringUtils.hasLength(fileID)) {
            logger.error("FileID is required");
            action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String element = XParamUtils.getString("element", jsonParamsMap);
        // The element check follows the same pattern, with code ELEMENT_MISSED under the ELEMENT
        // key.
        if (!StringUtils.hasLength(element)) {
            logger.error("Element ID is required");
            action.getViolation()
                    .add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // The cast relies on the page request naming FileDownloadAction as the action class.
        // "view" is optional and passed through as read, along with the caller's principal.
        Object result = CalFactoryManager.INSTANCE.service().downloadFile(element, SecurityUtil.getPrincipal(), fileID,
                XParamUtils.getString("view", jsonParamsMap), (FileDownloadAction) action);
        return new ObjectWebDataservice(result);
    }
}
