/*
 * Records why an overdue task is late. It picks the open task whose ID equals the "task" parameter
 * and whose request status is SUBMITTED, then reloads that task's history entry. If the entry's
 * expiry time is set and has passed, it stores the "reason" parameter as the late reason. It then
 * calls a per-task biz hook and returns the history entry.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class FirmTaskLateMarkAbstraction extends FirmTaskOpenAbstraction {

    @Override
    protected WebDataService biz(SiteDataModel siteDataModel, List<TaskOpenDTO> openTask, AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
        // load task info
        String taskId = XParamUtils.getString("task", paramMap);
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
        // find the task and record the late reason if it is overdue
        for (TaskOpenDTO dto : openTask) {
            // The first task with a matching ID and a SUBMITTED request, compared without case, is
            // used.
            if (taskId.equals(dto.getHistory().getTaskID()) &&
                    FirmTaskStatus.SUBMITTED.name().equalsIgnoreCase(dto.getRequest().getStatus())) {
                // The history is reloaded by UUID so the update works on the stored entry, not the
                // copy in the open task.
                TaskHistory history = taskBO.load(dto.getHistory().getUuid());
                if(history != null){
                    // An expiry of zero or less means no deadline. With expiry equal to now minus
                    // 1000 ms the reason is stored; with a future expiry it is ignored.
                    if(history.getExpiredTask() > 0 && history.getExpiredTask() <= System.currentTimeMillis()) {
                        history.setLateReason(XParamUtils.getString("reason", paramMap));
                        taskBO.update(history.getUuid(), history);
                    }
                }
                // The hook runs even when the history is null or the task is not overdue.
                biz(siteDataModel, dto, history, action, paramMap);
                // The response may wrap a null history when the reload found nothing.
                return new ObjectWebDataservice(history);
            }
        }
        // Reached when no open task matches both the ID and the SUBMITTED status.
        logger.error("Task ID {} is not found", taskId);
        action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
        throw new WebOSBOException("Bad request!");
    }

    /**
     * Per-task hook for subclasses; the default does nothing.
     */
    protected void biz(SiteDataModel siteDataModel, TaskOpenDTO dto, TaskHistory history, AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException{

    }
}
