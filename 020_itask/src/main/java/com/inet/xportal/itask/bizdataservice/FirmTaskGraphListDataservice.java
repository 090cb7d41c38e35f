/*
 * Returns the task UI forms for the user's graphs, each carrying its count of open tasks. It
 * queries the forms by the collected graph IDs and resolves the user's actors. It then counts open
 * tasks per graph and copies each count onto the form with the same graph ID. When there are no
 * graphs, no forms or no actors, it returns an empty SearchDTO.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * -----------------URL------------------
 * firmtask/process/graphlist
 * ---------------OUTPUT-----------------
 * a list of TaskUIForm of the user's graphs, each with its count of open tasks
 */
@Named("firmtaskprocessgraphlist")
@XPortalDataService(roles = {"$firm_user"}, description = "Workflow My service")
@XPortalPageRequest(uri = "firmtask/process/graphlist", inherit = true, result = "json-xstream")
public class FirmTaskGraphListDataservice extends FirmTaskAbstraction {
    // Looks up the task UI forms for a list of graph IDs.
    @Inject
    private TaskUIFormBO uiformBO;

    @Override
    protected WebDataService biz(SiteDataModel siteDataModel, SubFirmProfile profile, List<String> collector, AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
        // With no collected graphs, no form query is made.
        if (CollectionUtils.isEmpty(collector)) {
            logger.debug("There is no graph assigned to this user");
            return new ObjectWebDataservice(new SearchDTO());
        }
        logger.debug("TaskUI of {}", SecurityUtil.getPrincipal());
        SearchDTO<TaskUIForm> result = uiformBO.query(collector);

        if(result != null && result.getTotal() > 0){
            // Actors for the user are looked up by username in the site's zone and firm context.
            // With no actor, the forms found are discarded and an empty result is returned.
            List<String> actor = WebContext.INSTANCE.<ActorMapBO>cache().getBean(ActorMapBO.class).actorByUsername(UIFormUtil.getZone(siteDataModel, profile),siteDataModel.getFirmContext(), SecurityUtil.getPrincipal());
            if (CollectionUtils.isEmpty(actor)) {
                logger.debug("There is no actor assigned to this user");
                return new ObjectWebDataservice(new SearchDTO());
            }
            SearchDTO<TaskHistory> countTasks = WebContext.INSTANCE.<TaskHistoryBO>cache().getBean(TaskHistoryBO.class).countOpenTask(collector, actor, SecurityUtil.getPrincipal());
            // If no counts come back, the forms are still returned, with their counts left unset.
            if(countTasks != null && countTasks.getTotal() > 0){
                for(TaskUIForm form : result.getItems()){
                    countAssign(form, countTasks);
                }
            }
            return new ObjectWebDataservice(result);
        }
        logger.debug("There is no taskUI assigned to this user");
        return new ObjectWebDataservice(new SearchDTO());
    }

    // Scans the counts linearly and copies the first entry whose graph ID equals the form's. For
    // forms G1 and G2 and counts [G1:3], G1 gets 3 and G2 keeps its count unchanged.
    private void countAssign(TaskUIForm form, SearchDTO<TaskHistory> dto){
        for(TaskHistory task : dto.getItems()){
            if(task.getGraphID().equals(form.getGraphID())){
                form.setCount(task.getCount());
                return;
            }
        }
    }
}
