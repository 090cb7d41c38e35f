/*
 * Resolves a workflow rule value in the "tskreqdata" context. It reads the "element" variable,
 * treats it as a task request id, loads that request through TaskRequestBO and returns its request
 * data. It returns null when the id is blank, is not a valid ObjectId, has no stored request, or
 * the load fails.
 */
package com.inet.xportal.itask.rule.impl;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.annotation.XPortalWorkflowBizRule;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.rule.RuleBusiness;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.util.XParamUtils;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TaskRuleBusiness implements the action of task.getDataValue structure
 * 
 *
 */
@XPortalWorkflowBizRule(context = "tskreqdata")
@Named("TaskRuleBusiness")
public class TaskRuleBusiness extends RuleBusiness {

    private static final Logger logger = LoggerFactory.getLogger(TaskRuleBusiness.class);

    @Inject
    private TaskRequestBO requestBO;

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.workflow.web.rule.RuleBusiness#
     * execution(com.inet.workflow.web.GlobalVariable,
     * com.inet.workflow.web.model.TaskModel)
     */
    @Override
    public Object execution(GlobalVariable variable, TaskModel _model) {
        /*
         * Get value Key
         */
        String key_name = XParamUtils.getString(this.getVariable(variable, "element"));
        // The ObjectId check rejects malformed ids before any load is tried, so a value such as
        // "abc" returns null without reaching the store.
        if (StringUtils.hasLength(key_name) && ObjectId.isValid(key_name)) {
            try {
                TaskRequest request = requestBO.load(key_name);
                if (request != null) {
                    return request.getRequestData();
                }
            } catch (Throwable ex) {
                // Any failure of the load, errors included, is logged with the id and turned into
                // a null result instead of propagating to the caller.
                logger.error("Load task request {} fail", key_name, ex);
                return null;
            }
        }
        return null;
    }

}
