/*
 * Resolves the workflow graphs the current user can act on, then hands them to a subclass. It maps
 * the principal to workflow actors within the site's zone and firm context. It then queries the
 * graphs held by those actors and appends each graph UUID to collector without duplicates. The
 * actor list is also put on the value stack as "taskprocessactor" when it is non-empty. Last, it
 * calls the four-argument biz that subclasses implement.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FirmTaskGraphAbstraction extends FirmTaskAbstraction {
    protected static final Logger logger = LoggerFactory.getLogger(FirmTaskGraphAbstraction.class);

    @Inject
    protected ActorMapBO actorMapBO;

    @Inject
    protected TaskBO instBO;

    /**
     * Declared final so every subclass goes through the actor and graph resolution before its own
     * logic.
     */
    @Override
    protected final WebDataService biz(SiteDataModel siteDataModel, SubFirmProfile profile, List<String> collector, AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
        List<String> actorList = new ArrayList<>();
        SearchDTO<ActorMapModel> actorMap = actorMapBO.queryByUsername(UIFormUtil.getZone(siteDataModel, profile), siteDataModel.getFirmContext(), SecurityUtil.getPrincipal());
        // When no actor is mapped, collector is left as received and the actor list stays empty.
        if (actorMap != null && actorMap.getTotal() > 0) {
            // load graph id(s) for this user
            logger.debug("Found {} actor(s) mapped to this user.", actorMap.getTotal());
            for (ActorMapModel actor : actorMap.getItems()) {
                // Actors are deduplicated, so two mapping rows for actor "A" yield ["A"].
                if(!actorList.contains(actor.getActor()))
                    actorList.add(actor.getActor());
            }
            // A single query covers all distinct actors, and graphs shared by several actors are
            // added once.
            SearchDTO<TaskModel> graph = instBO.queryGraphByActor(UIFormUtil.getZone(siteDataModel, profile), siteDataModel.getFirmContext(), actorList);
            if (graph != null && graph.getTotal() > 0) {
                logger.debug("Found {} graph(s) mapped to this user.", graph.getTotal());
                for (TaskModel g : graph.getItems()) {
                    if (!collector.contains(g.getGraphUUID()))
                        collector.add(g.getGraphUUID());
                }
            }
        }
        if(!CollectionUtils.isEmpty(actorList))
            action.getValueStack().set("taskprocessactor", actorList);
        // The actor list is passed as an empty list, never null, when the user has no actors.
        return biz(siteDataModel, collector, actorList, action, paramMap);
    }

    protected abstract WebDataService biz(SiteDataModel siteDataModel, List<String> collector, List<String> actor, AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException;
}
