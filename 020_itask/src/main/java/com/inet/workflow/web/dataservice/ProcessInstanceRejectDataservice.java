/*
 * Rejects the process instance named by the "process" parameter. The instance is loaded, set to
 * Rejected and saved first. Next, one update by query marks every task of that instance not yet
 * Completed or Rejected as Rejected. Last, a NodeStatusMessage is sent through PushEventBO with
 * rejected set, the instance's author and variables, and the current user as executor; the
 * response is the instance uuid.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.event.NodeStatusMessage;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * Rejects the process instance "process": the instance and its open tasks become Rejected, and
 * a rejected NodeStatusMessage with the process variables is sent.
 */
public abstract class ProcessInstanceRejectDataservice extends DataServiceMarker {

    @Inject
    private ProcessInstanceBO instanceBO;

    @Inject
    private TaskBO taskBO;

    @Inject
    private PushEventBO eventBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String processID = XParamUtils.getString("process", params);
        if (!StringUtils.hasLength(processID)) {
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // An unknown id stops the request with PROCESS_NOT_FOUND before anything is written.
        ProcessInstanceModel instance = instanceBO.load(processID);
        if (instance == null) {
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // The stored status is the TaskState name "Rejected", the same string the task query below
        // compares against.
        instance.setStatus(TaskState.Rejected.name());
        instanceBO.update(instance.getUuid(), instance);

        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        query.field("processUUID").equal(instance.getUuid());
        // Tasks already in a final state are left out, so their Completed or Rejected status stays
        // as it was; only tasks still open change.
        query.field("status").notIn(Arrays.asList(TaskState.Completed.name(), TaskState.Rejected.name()));
        UpdateImpl<JSONDB> update = new UpdateImpl<JSONDB>();
        update.set("status", TaskState.Rejected.name());
        // The task query matches on processUUID alone, not graphUUID as TaskBO.open does, so every
        // task of this instance is reached whatever graph it carries.
        taskBO.update(update, query, false, true);

        GlobalVariable variable = new GlobalVariable();
        variable.setProcess(instance.getUuid());
        variable.setAuthor(instance.getAuthor());
        variable.setAuthorName(instance.getAuthorName());
        // The instance's variables are copied into the fresh GlobalVariable map. Because of
        // ProcessInstanceBO's conversion, the values may be VariableProxy objects.
        variable.getVariables().putAll(instance.getVariables());
        NodeStatusMessage message = new NodeStatusMessage();
        message.setVariable(variable);
        message.setRejected(true);
        message.setProcessUUID(instance.getUuid());
        // The executor is the logged-in principal and alias, not the instance author, so listeners
        // can tell who rejected the process from who started it.
        message.setExecutorCode(SecurityUtil.getPrincipal());
        message.setExecutorName(SecurityUtil.getAlias());
        // The message is sent only after both writes. If either update throws, no listener hears
        // of the rejection.
        eventBO.message(message);
        return new ObjectWebDataservice(new IdentityDTO(instance.getUuid()));
    }
}
