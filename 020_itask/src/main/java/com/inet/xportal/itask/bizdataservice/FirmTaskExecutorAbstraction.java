/*
 * Executes one open workflow task for the current user. biz gets the user's open tasks and picks
 * the one whose task ID equals the "task" parameter and whose request status is SUBMITTED. For
 * that task it runs the bizFirst hook, attaches an optional note, updates the workflow context and
 * runs the "cloudwfltaskexecution" service. If the process then has no open tasks, it marks the
 * request completed; otherwise it applies any exclusive or member updates to the task history.
 * Finally it runs the bizLast hook. Subclasses override the two hooks and can read process
 * variables through loadProcessInstance and getVariable.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.common.utils.TimeUtils;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class FirmTaskExecutorAbstraction extends FirmTaskOpenAbstraction {
    /**
     * Used only by loadProcessInstance to look up process instances by UUID.
     */
    @Inject
    private ProcessInstanceBO processBO;

    @Inject
    private TaskBO processTaskBO;

    /**
     * Loads the process instance whose UUID is stored on the task's history entry, so hooks can
     * inspect the running process.
     */
    protected final ProcessInstanceModel loadProcessInstance(TaskOpenDTO dto) {
        return processBO.load(dto.getHistory().getProcessUUID());
    }

    /**
     * Returns the plain value of a named process variable. It returns null when the variable is
     * absent or is held as a proxy, so callers never receive a proxy object.
     */
    protected final Object getVariable(ProcessInstanceModel instance, String name) {
        VariableProxy proxy = instance.getVariables().get(name);
        if (proxy == null || proxy.isProxy()) {
            return null;
        }
        return proxy.getValue();
    }

    /**
     * Hook that runs once the matching task is found and before the note, the context update and
     * the execution. The default does nothing. An exception thrown here aborts the request before
     * the task is executed.
     */
    protected void bizFirst(SiteDataModel siteDataModel, SubFirmProfile profile, TaskOpenDTO taskOpenDTO, AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
    }

    /**
     * Hook that runs after the execution and after the completion or exclusive update. It is
     * skipped when the execution yields no model or a model without a process UUID, because biz
     * returns early in that case.
     */
    protected void bizLast(SiteDataModel siteDataModel, SubFirmProfile profile, TaskOpenDTO taskOpenDTO, AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
    }

    @Override
    protected WebDataService biz(SiteDataModel siteDataModel, List<TaskOpenDTO> openTask, AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
        // load task info
        String taskId = XParamUtils.getString("task", paramMap);
        // hasLength is false for both null and the empty string, so either one is rejected.
        if (!StringUtils.hasLength(taskId)) {
            logger.error("The task ID is required");
            action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        if (CollectionUtils.isEmpty(openTask)) {
            logger.error("There is no task for this user");
            action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }

        logger.debug("Execute {} task.", taskId);

        // start process and execute task
        SubFirmProfile currentProfile = WebContext.INSTANCE.<SubFirmProfileBO>cache().getBean(SubFirmProfileBO.class).loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal());
        for (TaskOpenDTO dto : openTask) {
            // Only a task whose ID matches and whose request status equals SUBMITTED, compared
            // without case, is executed. The first such task returns, so later duplicates are
            // never run.
            if (taskId.equals(dto.getHistory().getTaskID()) && FirmTaskStatus.SUBMITTED.name().equalsIgnoreCase(dto.getRequest().getStatus())) {
                // process start first
                bizFirst(siteDataModel, currentProfile, dto, action, paramMap);

                // A note is attached only when it is non-empty. It is stored against the request
                // UUID together with the caller's alias and principal.
                String note = XParamUtils.getString("note", paramMap);
                if (StringUtils.hasLength(note)) {
                    TaskNote taskNote = new TaskNote();
                    taskNote.setSender(SecurityUtil.getAlias());
                    taskNote.setSenderCode(SecurityUtil.getPrincipal());
                    taskNote.setNote(note);
                    requestBO.update(dto.getRequest().getUuid(), taskNote);
                }
                // Update wfcontext bean
                UIFormUtil.updateWFContext(siteDataModel, currentProfile, action, paramMap);
                // Runs the named service through the action and casts its result to TaskModel.
                TaskModel taskModel = (TaskModel) action.serviceExecute("cloudwfltaskexecution");

                logger.debug("Task is executed : {}", taskModel);
                logger.debug("Process instance ID: {}", taskModel == null ? null : taskModel.getProcessUUID());

                // With no model or no process UUID there is no process to check for completion.
                // The model, or an empty TaskModel, is returned at once, and bizLast is not
                // called.
                if (taskModel == null || !StringUtils.hasLength(taskModel.getProcessUUID())) {
                    return new ObjectWebDataservice(taskModel == null ? new TaskModel() : taskModel);
                }

                // When the process has no open tasks left, the request is marked COMPLETED.
                if (taskBO.hasNoOpenTask(taskModel.getProcessUUID())) {
                    // there is no more open task. process does not exist. Mark the request completed
                    TaskRequest request = requestBO.loadByProcess(taskModel.getProcessUUID());
                    logger.debug("There is no task existed. Load request info : {}", request);
                    if (request != null) {
                        request.setCompletedTime(new Date().getTime());
                        request.setStatus(FirmTaskStatus.COMPLETED.name());
                        // Completed time is set on the line before because hourDiff reads it back,
                        // and the request time is the start. TimeUnit.MINUTES is passed to
                        // hourDiff.
                        request.setAmountTime(com.inet.xportal.common.utils.TimeUtils.hourDiff(request.getRequestTime(), request.getCompletedTime(), TimeUnit.MINUTES));
                        requestBO.update(request.getUuid(), request);
                    }
                } else {
                    // task update
                    String exclusive = XParamUtils.getString("exclusive", paramMap);
                    String member = XParamUtils.getString("member", paramMap);
                    // The update runs when either parameter is given. "exclusive" is split on
                    // commas, so "a,b" becomes ["a","b"]; it is passed as null when empty.
                    // "member" is converted by UIFormUtil.taskRoleUpdate.
                    if (StringUtils.hasLength(exclusive) || StringUtils.hasLength(member)) {
                        WebContext.INSTANCE.<TaskHistoryBO>cache().getBean(TaskHistoryBO.class).exclusiveUpdate(
                            UIFormUtil.getZone(siteDataModel, currentProfile), siteDataModel.getFirmContext(), taskModel.getProcessUUID()
                                , StringUtils.hasLength(exclusive) ? CollectionUtils.asList(exclusive.split(",")) : null
                                , UIFormUtil.taskRoleUpdate(member)
                        );
                    }
                }
                // process done. Process state transit next.
                bizLast(siteDataModel, currentProfile, dto, action, paramMap);

                // taskModel cannot be null here because of the earlier return, so the model itself
                // is returned.
                return new ObjectWebDataservice(taskModel == null ? new TaskModel() : taskModel);
            }
        }

        // Reached when no open task matches both the ID and the SUBMITTED status, including when
        // the ID matches but the request has another status.
        logger.error("Task ID {} is not found", taskId);
        action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
        throw new WebOSBOException("Bad request!");
    }
}
