/*
 * Loads one task from a graph the caller may see and returns it as a single object with its
 * request, process variables, actors and plugin service descriptors. biz validates the graph list
 * and the task and graph parameters, fetches the task history and builds a TaskOpenDTO.
 * pluginBuilder then renders the request form into that DTO through requestDataView and wraps it
 * in an ObjectWebDataservice. Each validation failure records a violation on the action before it
 * throws, so callers get both the violation and the exception.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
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
 * Subclasses get the whole load flow from biz and may override pluginBuilder to change what is
 * returned.
 */
public abstract class FirmTaskLoadAbstraction extends FirmTaskGraphAbstraction {

    @Inject
    protected TaskHistoryBO taskBO;

    @Inject
    protected TaskRequestBO requestBO;

    @Inject
    protected ProcessInstanceBO procInstBO;

    /**
     * Checks run in this order: graph list, task ID, requested graph, then whether the task
     * exists. The first failure adds its violation code and throws, so a call adds at most one
     * violation.
     */
    @Override
    protected WebDataService biz(SiteDataModel siteDataModel, List<String> graphIds, List<String> actors, AbstractBaseAction base, Map<String, Object> option) throws WebOSBOException {
        if (CollectionUtils.isEmpty(graphIds)) {
            logger.error("There is no graph in this user context");
            base.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        String taskId = XParamUtils.getString("task", option);
        if (!StringUtils.hasLength(taskId)) {
            logger.error("The task ID is required");
            base.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String graphId = XParamUtils.getString("graph", option);
        // The requested graph must be one of the graphIds supplied for this user. A graph that is
        // named in the request but not in that list fails with GRAPH_NOT_FOUND, the same code an
        // empty list gives.
        if (!StringUtils.hasLength(graphId) || !graphIds.contains(graphId)) {
            logger.error("There is no graph in this user context");
            base.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // The lookup is narrowed by graph, current principal and actors, so a null result means no
        // matching task exists for this user.
        TaskHistory task = taskBO.loadTaskInGraph(graphId, taskId, SecurityUtil.getPrincipal(), actors);
        if (task == null) {
            logger.error("Task ID {} is not found", taskId);
            base.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        TaskOpenDTO taskDTO = new TaskOpenDTO(requestBO.load(task.getRequestID()), task);
        // Process variables are read only when the task carries a process UUID; otherwise they
        // stay unset.
        if (StringUtils.hasLength(task.getProcessUUID())) {
            taskDTO.setVariables(procInstBO.load(task.getProcessUUID()).getVariables());
        }
        // Actors are copied in only when the list is non-empty, so an empty or null list leaves
        // the DTO's default in place.
        if (!CollectionUtils.isEmpty(actors)) {
            taskDTO.setActors(actors);
        }
        // Nap danh sach cac service o day
        for (PluginServiceType t : PluginServiceType.values()) {
            // Adds one entry per PluginServiceType, keyed by the constant's name and resolved for
            // the task's app ID.
            taskDTO.getServices().put(t.name(), UIFormUtil.getPluginServiceDTO(task.getAppID(), t));
        }
        // Return ve duoi dang du lieu
        return pluginBuilder(taskDTO, base, option);
    }

    /**
     * Fills content and mcontent from the request's form data; when the context has no request,
     * both stay unset. The method is final, so every pluginBuilder override shares this rendering.
     */
    protected final void requestDataView(TaskOpenDTO context, AbstractBaseAction base, Map<String, Object> option) throws WebOSBOException {
        // Doc lay form UI
        TaskUIFormBO uiBO = WebContext.INSTANCE.cache().getBean(TaskUIFormBO.class);
        // The UI form is chosen by the request's graph ID.
        TaskUIForm uiForm = context.getRequest() != null ? uiBO.loadUIForm(context.getRequest().getGraphID()) : null;
        if (context.getRequest() != null) {
            // Writes editmode=false into the caller's option map before rendering, so the builder
            // sees edit mode off. The flag stays in that map after the call.
            option.put("editmode", false);
            String[] ctnt = UIFormUtil.formUIContentBuilder((context.getRequest() != null ? context.getRequest().getRequestData() : null), uiForm, base, option);
            // A null or empty array leaves both fields unset. One element sets only content; two
            // or more set content from index 0 and mcontent from index 1.
            if (ctnt != null && ctnt.length >= 1) {
                context.setContent(ctnt[0]);
                if (ctnt.length >= 2) {
                    context.setMcontent(ctnt[1]);
                }
            }
        }
    }

    /**
     * Default last step: renders the request view, then returns the context wrapped as one object.
     * An override that skips requestDataView returns no rendered content.
     */
    protected WebDataService pluginBuilder(TaskOpenDTO context, AbstractBaseAction base, Map<String, Object> option) throws WebOSBOException {
        // Nap view cua request ticket
        requestDataView(context, base, option);
        return new ObjectWebDataservice(context);
    }

}
