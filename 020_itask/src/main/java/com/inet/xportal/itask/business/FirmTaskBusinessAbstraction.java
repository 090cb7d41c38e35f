package com.inet.xportal.itask.business;

import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.node.AbstractBusiness;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.message.NodeMessage;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.web.bo.PushEventBO;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for workflow node businesses. Both hooks load the graph, request, form and task history.
 * Only when all four exist do they run newTaskBiz and then notify external systems.
 */
public abstract class FirmTaskBusinessAbstraction extends AbstractBusiness {

    protected static final Logger logger = LoggerFactory.getLogger(FirmTaskBusinessAbstraction.class);


    @Inject
    protected TaskRequestBO requestBO;

    @Inject
    protected TaskHistoryBO historyBO;
    
    @Inject
    private PushEventBO eventBO;

    @Inject
    private TaskUIFormBO uiformBO;


    /**
     * load root request 
     * @return TaskRequest
     */
    protected final TaskRequest loadRequest() {
        // The request id comes from the process variable "element"; if it is null or empty, no
        // lookup is made.
        final String requestID =  (String) getVariable("element");
        if (StringUtils.hasLength(requestID)) {
            return requestBO.load(requestID);
        }
        return null;
    }
    /**
     * load the UIForm
     * @return TaskUIForm
     */
    protected final TaskUIForm loadFormUI() {
        // The form id comes from the process variable "form"; if it is null or empty, null is
        // returned.
        final String id = (String) getVariable("form");
        if (StringUtils.hasLength(id)) {
            return uiformBO.load(id);
        }

        return null;
    }
    /**
     * 
     * @return company name
     */
    protected final String getCompanyName() {
        return (String) getVariable("companyName");
    }

    protected final String getAuthor() {
        return  this.ctx.getProcessVariable().getAuthor();
    }
    protected final String getAuthorName() {
        return  this.ctx.getProcessVariable().getAuthorName();
    }
    protected final String getProcessID() {
        return this.ctx.getProcessVariable().getProcess();
    }
    /**
     * Create new task for processing:
     * For example, firm need to process payment (bank department)... etc
     * 
     * @param graphModel is operates
     * @param model is task executing
     * @param request master request info
     * @param form config form
     * @param history task history info
     */
    protected void newTaskBiz(final GraphProcessModel graphModel,
        final TaskModel model, final  TaskRequest request, final TaskUIForm form, final TaskHistory history){
    };

    /**
     * Workflow the ccTask action will be:
     * perform your own business operations
     * For example, firm need to process payment (bank) ... etc
     * @param model is operates
     */
    public final void afterNodeCompleted(final TaskModel model) {
        // Any missing piece ends the hook with just a debug log: no business call and no message.
        logger.debug("The completed task is executing: {}", model);
        if (model != null) {
			
            // Hợp lệ để xử lý
            final GraphProcessModel graphModel = ctx.GraphModel();
            if (graphModel == null) {
                logger.debug("Missing graph information.");
                return;
            }
            final TaskRequest request = this.loadRequest();
            if (request == null) {
                logger.debug("Missing request information.");
                return;
            }
            final TaskUIForm form = this.loadFormUI();
            if (form == null) {
                logger.debug("Missing formUI information.");
                return;
            } 

            logger.debug("Load task history in {} graph of {} taskID.", graphModel.getUuid(), model.getUuid());
            // History is matched by graph uuid and task uuid. Null means nothing further happens.
            final TaskHistory history = historyBO.loadTaskInGraph(graphModel.getUuid(), model.getUuid());
            if (history != null) {
                logger.debug("Next on completeTaskBiz");
                this.newTaskBiz(graphModel, model, request, form, history);

                 // Update status for external systems after user action
                 if (StringUtils.hasLength(request.getAdditionalID())){
                    final NodeMessage message = new NodeMessage();
                    message.setRequestID(request.getUuid());
                    message.setAdditionalID(request.getAdditionalID());
                    message.setHistory(history); // Note: You can get history information.
                    message.setAction(request.getStatus());
                    // The department is the name of the executing task.
                    message.setDepartment(model.getName());
                    // Update status
                    this.eventBO.message(message);
                }
                return;
            }
    
        }
    }

    /**
     * Workflow the ccTask action will be:
     * perform your own business operations
     * For example, firm need to process payment (bank) ... etc
     * @param model is operates
     * @param isCompletedTask
     */
    public final void beforeVariableUpdate(final TaskModel model, final boolean isCompletedTask) {
        // Same steps and guards as afterNodeCompleted, run before the variables are updated.
        if (model != null) { 
            GraphProcessModel graphModel = ctx.GraphModel();
            if (graphModel == null) {
                logger.debug("Missing graph information.");
                return;
            }
            TaskRequest request = this.loadRequest();
            if (request == null) {
                logger.debug("Missing request information.");
                return;
            }
            TaskUIForm form = this.loadFormUI();
            if (form == null) {
                logger.debug("Missing formUI information.");
                return;
            }


            logger.debug("Tasks are executing: {}", model);
            TaskHistory history = historyBO.loadTaskInGraph(graphModel.getUuid(), model.getUuid());
            logger.debug("Task {} is executing : {}", model.getName(), history);
            if (history != null) {
                logger.debug("Next on newTaskBiz");
                this.newTaskBiz(graphModel, model, request, form, history);
              
                // Update status for external systems after user action
                if (StringUtils.hasLength(request.getAdditionalID())){
                    final NodeMessage message = new NodeMessage();
                    message.setRequestID(request.getUuid());
                    message.setAdditionalID(request.getAdditionalID());
                    message.setHistory(history); // Note: You can get history information.
                    message.setAction(request.getStatus());
                    message.setDepartment(model.getName());
                    // Update status
                    this.eventBO.message(message);
                }
                return;
            }
        }
    }
}
