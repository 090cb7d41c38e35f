/*
 * Returns the task history entries for the request ID given in the "request" parameter, exactly as
 * historyBO.queryByRequestID yields them. A missing or empty ID adds a REQUEST_ID violation and
 * throws a WebOSBOException.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * firmtask/process/history
 * Queries the history of the request given by the "request" parameter.
 */
@Named("firmtaskprocesshistory")
@XPortalDataService(roles = {"$firm_user"}, description = "Workflow Owner service")
@XPortalPageRequest(uri = "firmtask/process/history", inherit = true, result = "json-xstream")
public class FirmTaskHistoryDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(FirmTaskHistoryDataservice.class);

    @Inject
    private TaskHistoryBO historyBO;

    @Inject
    private TaskRequestBO requestBO;

    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
        // load task info
        String requestUIID = XParamUtils.getString("request", paramMap);
        // hasLength rejects both null and the empty string.
        if (!StringUtils.hasLength(requestUIID)) {
            logger.error("The request ID is required");
            action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Any non-empty ID is passed on as given.
        return new ObjectWebDataservice(historyBO.queryByRequestID(requestUIID));
    }

}
