/*
 * Handles the "additional" step of a task request. It finds the caller's open task whose history
 * task ID matches the "task" parameter and whose request is SUBMITTED. It then stores an optional
 * note, moves the request to UPDATE and persists it. When the request carries an additional ID it
 * pushes a node message, then runs the overridable per-task hook. Only the first matching task is
 * processed; no match ends in a TASK_NOT_FOUND violation.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.message.NodeMessage;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Use for additional data service
 * 
 *
 */
public abstract class FirmTaskAdditionalAbstraction extends FirmTaskOpenAbstraction {

    /**
     * Node message. When there is additional, the state of task request is set
     * by UPDATE and an event is send to user.
     */
    @Inject
    private PushEventBO          eventBO;

    /**
     * The method is final, so subclasses can only add behaviour through the per-task hook, which
     * runs after the status change and event.
     */
    @Override
    protected final WebDataService biz(SiteDataModel site,
                                       List<TaskOpenDTO> taskOpenList,
                                       AbstractBaseAction baseAction,
                                       Map<String, Object> parameter) throws WebOSBOException {
        // A missing or empty "task" parameter is rejected before the list is examined, with the
        // TASK_ID_MISSED code.
        String taskID = XParamUtils.getString("task", parameter);
        if (!StringUtils.hasLength(taskID)) {
            logger.error("The task ID is required");
            baseAction.getViolation()
                      .add(new ViolationDTO("TASK_ID",
                                            "TASK_ID",
                                            1,
                                            "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // An empty or null open-task list gives TASK_EMPTY, which is separate from the case where
        // tasks exist but none matches.
        if (CollectionUtils.isEmpty(taskOpenList)) {
            logger.error("There is no task for this user");
            baseAction.getViolation()
                      .add(new ViolationDTO("TASK_ID",
                                            "TASK_ID",
                                            1,
                                            "TASK_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }

        logger.debug("Execute {} task.", taskID);

        // search all available open task
        for (TaskOpenDTO taskOpenDTO : taskOpenList) {

            // task ID must match and task status must be SUBMITTED
            if (!taskID.equals(taskOpenDTO.getHistory()
                                          .getTaskID())
                || !FirmTaskStatus.SUBMITTED.name()
                                            .equalsIgnoreCase(taskOpenDTO.getRequest()
                                                                         .getStatus())) {
                // no found task ID
                continue;
            }

            // used for message (additional ID)
            NodeMessage nodeMessage = new NodeMessage();
            // The additional ID is copied first because it later decides whether any event is sent
            // at all.
            nodeMessage.setAdditionalID(taskOpenDTO.getRequest()
                                                   .getAdditionalID());

            // The note is optional. With an empty "note" nothing is written, and the message
            // carries no note.
            String taskNoteData = XParamUtils.getString("note", parameter);
            if (StringUtils.hasLength(taskNoteData)) {
                TaskNote taskNote = new TaskNote();
                taskNote.setSender(SecurityUtil.getAlias());
                taskNote.setSenderCode(SecurityUtil.getPrincipal());
                taskNote.setNote(taskNoteData);
                nodeMessage.setNote(taskNote);

                // The note is saved through its own update call, before the request itself is
                // rewritten below.
                requestBO.update(taskOpenDTO.getRequest()
                                            .getUuid(),
                                 taskNote);
            }

            // The status must be set on the in-memory request before the update, so the persisted
            // copy and the returned object both read UPDATE.
            taskOpenDTO.getRequest()
                       .setStatus(FirmTaskStatus.UPDATE.name());
            // update request
            requestBO.update(taskOpenDTO.getRequest()
                                        .getUuid(),
                             taskOpenDTO.getRequest());

            // send event (tell to user to continue)
            if (StringUtils.hasLength(nodeMessage.getAdditionalID())) {

                // These fields are filled only when an event will go out. For example, with
                // additional ID "P1" the message gets the request UUID, the history, action UPDATE
                // and the task name as department.
                nodeMessage.setRequestID(taskOpenDTO.getRequest()
                                                    .getUuid());
                nodeMessage.setHistory(taskOpenDTO.getHistory());
                nodeMessage.setAction(FirmTaskStatus.UPDATE.name());
                nodeMessage.setDepartment(taskOpenDTO.getHistory()
                                                     .getTaskName());
                eventBO.message(nodeMessage);
            }

            // business logic
            biz(site, taskOpenDTO, baseAction, parameter);

            // The returned request already holds the UPDATE status, and the loop stops here, so
            // later duplicates of the same task ID are never touched.
            return new ObjectWebDataservice(taskOpenDTO.getRequest());

        }

        // Reached when no entry matches on both checks. For example, a task that exists but
        // already has status UPDATE is skipped and ends here.
        logger.error("Task ID {} is not found", taskID);
        baseAction.getViolation()
                  .add(new ViolationDTO("TASK_ID",
                                        "TASK_ID",
                                        1,
                                        "TASK_NOT_FOUND"));
        throw new WebOSBOException("Bad request!");
    }

    /**
     * Business logic
     * 
     * @param site
     * @param taskOpen
     * @param baseAction
     * @param parameter
     */
    protected void biz(SiteDataModel site,
                       TaskOpenDTO taskOpen,
                       AbstractBaseAction baseAction,
                       Map<String, Object> parameter) throws WebOSBOException {
    }
}
