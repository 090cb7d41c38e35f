/*
 * Adds a free-text note to a task request for a firm user. The request is loaded by the "task"
 * parameter and rejected only when the load returns null. A non-empty "note" is stamped with the
 * caller's alias and principal and stored on the request. The note object is returned in every
 * successful case.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.TaskNote;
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("firmtaskcommentcreate")
@XPortalDataService(roles = { "$firm_user" }, description = "Task comment service")
@XPortalPageRequest(uri = "firmtask/comment/create", inherit = true, result = "json-xstream")
public class FirmTaskCommentCreateService extends DataServiceMarker {

    // The logger and the request BO are protected, so subclasses can use them.
    protected static final Logger logger = LoggerFactory.getLogger(FirmTaskCommentCreateService.class);

    @Inject
    protected TaskRequestBO       requestBO;

    @Override
    protected final WebDataService service(AbstractBaseAction baseAction,
                                           Map<String, Object> parameter) throws WebOSBOException {

        // There is no separate check for an empty task parameter: the value goes straight to load,
        // and only a null result is rejected.
        String taskID = XParamUtils.getString("task", parameter);
        TaskRequest taskRequest = requestBO.load(taskID);

        if (taskRequest == null) {
            // A task that cannot be loaded is reported with the TASK_ID_MISSED code, whether the
            // ID was absent or unknown.
            logger.error("The task ID is required");
            baseAction.getViolation()
                      .add(new ViolationDTO("TASK_ID",
                                            "TASK_ID",
                                            1,
                                            "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        String taskNoteData = XParamUtils.getString("note", parameter);

        // The note is created before the check, so an empty "note" still returns an empty TaskNote
        // and stores nothing.
        TaskNote taskNote = new TaskNote();

        if (StringUtils.hasLength(taskNoteData)) {
            taskNote.setSender(SecurityUtil.getAlias());
            taskNote.setSenderCode(SecurityUtil.getPrincipal());
            taskNote.setNote(taskNoteData);
            // Only non-empty notes are saved, under the request's UUID rather than the raw
            // parameter.
            requestBO.update(taskRequest.getUuid(), taskNote);
        }

        // Returns the note as built; with an empty input its sender and text fields are left
        // unset.
        return new ObjectWebDataservice(taskNote);
    }

}
