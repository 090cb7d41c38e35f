/*
 * Builds the JSON list of task forms a firm user can open, with one entry per graph, each marked
 * with whether the user is an enabled actor of that graph and with a count of their open tasks.
 * Forms come first from the graph IDs passed in. Graphs where actors mapped to the user are
 * executing then add their own form when it is not already listed. Open-task counts come from
 * running the cloudwflmyopentask service once per graph, steered through the shared graph request
 * param.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * Lists the forms of the graphs in the user context, marks whether the user
 * is assigned to each graph and counts his open tasks per graph.
 * 
 * @see TaskUIFormBO
 * 
 */
@Named("firmtaskprocessformlist")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow My service")
@XPortalPageRequest(uri = "firmtask/process/formlist", inherit = true, result = "json-xstream")
public class FirmTaskProcessListDataservice extends FirmTaskAbstraction {
	@Inject
	protected TaskBO instBO;
	@Inject
	private TaskUIFormBO uiformBO;
	@Inject
	private ActorMapBO actorMapBO;
	// Decides each form's assigned flag, which is whether the current principal is an enabled
	// actor of that graph in the zone and firm context.
	@Inject
	private ProcessActorBO graphActorBO;
	// Used only in the first loop, to discount open tasks that have no open history entry for the
	// current principal.
	@Inject
	private TaskHistoryBO historyBO;
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected WebDataService biz(SiteDataModel siteModel, SubFirmProfile orgModel, List<String> graphIds, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		
		// A null or empty graph list is rejected with a GRAPH_NOT_FOUND violation before any
		// lookup, so everything below has at least one graph.
		if (CollectionUtils.isEmpty(graphIds)) {
			logger.error("There is no graph in this user context");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		/**
		 * Find the graphs executed by the actors mapped to the current user.
		 */
		List actorDTOs = actorMapBO.actorsInContext(UIFormUtil.getZone(siteModel, orgModel), siteModel.getFirmContext());
		logger.debug("Found {} actor(s) mapped to this user.", actorDTOs.size());
		logger.debug("More execute graphs are checking...");
		
		// With no mapped actors the graph query is skipped and left null, so every form keeps a
		// count of 0 and the second loop adds nothing.
		SearchDTO<TaskModel> executingGraphs = CollectionUtils.isEmpty(actorDTOs) ? null : instBO.queryGraphByActor(UIFormUtil.getZone(siteModel, orgModel), siteModel.getFirmContext(), actorDTOs);
		logger.debug("Graph of executing: {}", executingGraphs);
		
		Map<String, TaskUIForm> mapForms = new HashMap<String, TaskUIForm>();
		SearchDTO<TaskUIForm> uiforms = uiformBO.query(graphIds);
		if (uiforms != null && uiforms.getTotal() > 0) {
			logger.debug("All form of this graph: {}", uiforms.getTotal());
			// Refreshes the workflow context on the action once before the per-form service calls;
			// this is skipped when the form query finds nothing.
			UIFormUtil.updateWFContext(siteModel, orgModel, action, params);
			for (TaskUIForm form : uiforms.getItems()) {
				form.setAssigned(graphActorBO.enabled(UIFormUtil.getZone(siteModel, orgModel), siteModel.getFirmContext(), form.getGraphID(), SecurityUtil.getPrincipal()));
				// The count starts at 0 and stays there for graphs not in the executing list.
				form.setCount(0);
				logger.debug("Update {} to graph param.", form.getGraphID());
				if(executionGraph(executingGraphs, form.getGraphID())){
					// The shared "graph" request param is overwritten for each form so that
					// cloudwflmyopentask counts tasks of that graph only. After the loop it still
					// holds the last graph. The previous graph's result is cleared from the stack,
					// which serviceExecute answers from first.
					action.getRequestParams().put("graph", form.getGraphID());
					action.stackvalue("cloudwflmyopentask", null);
					try {
						SearchDTO<TaskModel> openTaskQuery = (SearchDTO<TaskModel>) action.serviceExecute("cloudwflmyopentask", false);
						if(openTaskQuery != null && openTaskQuery.getTotal()>0){
							form.setCount(openTaskQuery.getTotal());
							for(TaskModel model: openTaskQuery.getItems()){
								// Each open task with no open history entry for the principal
								// lowers the count by one, so a total of 5 with 2 such tasks gives
								// 3.
								if(!historyBO.existOpenTask(model.getProcessUUID(), model.getUuid(), SecurityUtil.getPrincipal())){
									form.setCount(form.getCount()-1);
								}
							}
						}
					} catch (Throwable t) {
						// A failure is logged and swallowed so one graph cannot break the whole
						// list; the count keeps whatever value it had reached before the throw.
						logger.warn("The actor fail with cloudwflmyopentask.",t);
					}
				}
				logger.debug("Count {} open task of graph {}", form.getCount(), form.getGraphID());
				// The map is keyed by graph ID, so a later form for the same graph replaces an
				// earlier one.
				mapForms.put(form.getGraphID(), form);
			}
		}
		logger.debug("More execute graphs are checking...");
		/**
		 * Append more execution graph into response list.
		 */
		if (executingGraphs != null && executingGraphs.getTotal() > 0) {
			UIFormUtil.updateWFContext(siteModel, orgModel, action, params);
			logger.debug("Found {} graph(s) mapped to this user.", executingGraphs.getTotal());
			for (TaskModel model : executingGraphs.getItems()) {
				logger.debug("Count more open task from {} graph", model.getGraphUUID());
				// Graphs already listed from the form query are skipped, so each graph is counted
				// once.
				if(!mapForms.containsKey(model.getGraphUUID())){
					// A graph with no stored form yields null and is left out of the result.
					TaskUIForm dto = uiformBO.loadUIForm(model.getGraphUUID());
					if (dto != null) {
						dto.setCount(0);
						dto.setAssigned(graphActorBO.enabled(UIFormUtil.getZone(siteModel, orgModel), siteModel.getFirmContext(), model.getGraphUUID(), SecurityUtil.getPrincipal()));
						action.getRequestParams().put("graph", model.getGraphUUID());
						action.stackvalue("cloudwflmyopentask", null);
						try {
							SearchDTO<TaskModel> openTaskQuery = (SearchDTO<TaskModel>) action.serviceExecute("cloudwflmyopentask", false);
							if(openTaskQuery != null && openTaskQuery.getTotal()>0){
								// Unlike the first loop, this uses the raw total with no history
								// check.
								dto.setCount(openTaskQuery.getTotal());
							}
						} catch (Throwable t) {
							logger.warn("The actor fail with cloudwflmyopentask.",t);
						}
						logger.debug("Count {} open task of graph {}", dto.getCount(), dto.getGraphID());
						mapForms.put(model.getGraphUUID(), dto);
					}
				}
			}
		}
		
		// The total equals the number of distinct graphs, and item order follows HashMap key order
		// rather than query order.
		SearchDTO<TaskUIForm> result = new SearchDTO<TaskUIForm>(new ArrayList<TaskUIForm>(),mapForms.size());
		for(String gid: mapForms.keySet()){
			result.getItems().add(mapForms.get(gid));
		}
		
		return new ObjectWebDataservice(result);
	}
	
	// Scans the executing graphs in order for a matching graph UUID; a null or empty result gives
	// false.
	private boolean executionGraph(SearchDTO<TaskModel> executingGraphs, String graph) {
		if(executingGraphs != null && executingGraphs.getTotal() > 0){
			for(TaskModel model: executingGraphs.getItems()){
				if(model.getGraphUUID().equals(graph)) return true;
			}
			return false;
		} else return false;
	}
}
