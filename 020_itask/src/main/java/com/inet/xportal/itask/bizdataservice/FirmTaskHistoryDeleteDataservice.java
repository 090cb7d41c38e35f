/*
 * Removes completed task history entries of one graph. The "graph" parameter must be one of the
 * graphs resolved for the user by FirmTaskGraphAbstraction, and "task" must be a non-empty
 * comma-separated list of task IDs. The removal is then scoped by the graph, the caller's
 * principal and the user's actors. The page request is marked transaction = true and returns the
 * string "SUCCESS".
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("firmtaskprocesshistdelete")
@XPortalDataService(roles = {"$firm_user"}, description = "Workflow Owner service")
@XPortalPageRequest(uri = "firmtask/process/histdelete", inherit = true, transaction = true, result = "json-xstream")
public class FirmTaskHistoryDeleteDataservice extends FirmTaskGraphAbstraction {
    private static final Logger logger = LoggerFactory.getLogger(FirmTaskHistoryDeleteDataservice.class);

    @Inject
    private TaskHistoryBO historyBO;

    @Override
    protected WebDataService biz(SiteDataModel siteDataModel, List<String> user_graph, List<String> actorsTeam, AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
        // A user with no resolved graphs cannot delete anything, so the request fails before the
        // parameters are read.
        if(CollectionUtils.isEmpty(user_graph)){
            logger.error("There is no graph in this user context");
            action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        String graph = XParamUtils.getString("graph", paramMap);
        // Any graph outside the user's own graphs fails with the same GRAPH_NOT_FOUND code as a
        // missing graph.
        if(!StringUtils.hasLength(graph) || !user_graph.contains(graph)) {
            logger.error("There is no graph in this user context");
            action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        String tasks = XParamUtils.getString("task", paramMap);
        if(!StringUtils.hasLength(tasks)) {
            logger.error("Task ID list is required.");
            action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // IDs are split on commas without trimming, so "a,b" gives ["a","b"] while "a, b" gives
        // "a" and " b".
        historyBO.removeCompletedTask(graph, SecurityUtil.getPrincipal(), actorsTeam, CollectionUtils.asList(tasks.split(",")));

        return new ObjectWebDataservice("SUCCESS");
    }
}
