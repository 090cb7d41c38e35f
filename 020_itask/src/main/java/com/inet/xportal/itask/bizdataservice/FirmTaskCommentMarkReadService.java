/*
 * Marks a task comment as read by the current user. It loads the task request named by the "task"
 * parameter and builds a ViewData record of the caller's principal, alias and the current time. It
 * then passes that record and the "commentID" parameter to requestBO.read and returns the result
 * as an object response. When no request can be loaded, it records a TASK_ID violation on the
 * action and throws a WebOSBOException.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.ViewData;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("firmtaskcommentread")
@XPortalDataService(roles = {"$firm_user"}, description = "Task comment service")
@XPortalPageRequest(uri = "firmtask/comment/read", inherit = true, result = "json-xstream")
public class FirmTaskCommentMarkReadService extends DataServiceMarker {
    protected static final Logger logger = LoggerFactory.getLogger(FirmTaskCommentMarkReadService.class);

    @Inject
    protected TaskRequestBO requestBO;

    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
        // load task info
        String taskId = XParamUtils.getString("task", paramMap);
        TaskRequest request = requestBO.load(taskId);
        // This checks the loaded request, not the raw parameter, so a missing ID and an ID that
        // matches no request both end here with TASK_ID_MISSED. The violation is added before the
        // throw so the response can report which field failed.
        if (request == null) {
            logger.error("The task ID is required");
            action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The comment ID is not checked here and goes to requestBO.read as given.
        String commentUuid = XParamUtils.getString("commentID", paramMap);
        ViewData vData = new ViewData();
        vData.setUserCode(SecurityUtil.getPrincipal());
        vData.setUserName(SecurityUtil.getAlias());
        // The view time is epoch milliseconds from the server clock at the moment of the request.
        vData.setViewDate(Calendar.getInstance().getTimeInMillis());

       return new ObjectWebDataservice(requestBO.read(request, commentUuid, vData, action, paramMap));
    }
}
