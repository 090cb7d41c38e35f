/*
 * Builds the task tree shown to a receiver, with one node per task UI mapping of the caller's
 * organ, limited to that organ's procedures. Each node records whether the current principal is an
 * enabled actor on the mapping's workflow graph. It also records how many additional packages for
 * the mapping's procedure are still in CREATED status. The firm, profile and subfirm arrive
 * already resolved by DeptBaseAbstraction. The nodes go back as a JSON list, which is empty when
 * the query finds nothing.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.data.TaskTreeDTO;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Return task tree for any organ
 */
@Named("onegateadditionaltasktree")
@XPortalDataService(roles = "$receiver", description = "Additional service")
@XPortalPageRequest(inherit = true, uri = "onegate/additional/tasktree", result = "json-xstream")
public class DeptAdditionalTaskTreeDataservice extends DeptBaseAbstraction {

    @Inject
    private AdditionalPackageBO packageBO;

    @Inject
    private ProcessActorBO graphActorBO;

    @Inject
    private ProdTaskUIMapBO uimapBO;

    @Inject
    private FirmProcedureBO procedureBO;

    @Override
    protected WebDataService service(FirmRegisterDTO firm, FirmProfileModel model, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        List<TaskTreeDTO> lstTrees = new ArrayList<TaskTreeDTO>();
        // The mapping query is scoped by organ twice: directly by organ ID, and through the list
        // of procedures that procedureBO returns for that same organ.
        SearchDTO searchResult = uimapBO.query(firm.getOrganiId(), procedureBO.procedures(firm.getOrganiId()));
        if (searchResult != null && searchResult.getTotal() > 0) {
            // One filter map is reused for every mapping; each put replaces the procedure ID of
            // the previous iteration, so no filter carries over from one node to the next.
            Map<String, String> countQuery = new HashMap<String, String>();
            for (ProdTaskUIMap tm : (List<ProdTaskUIMap>) searchResult.getItems()) {
                TaskTreeDTO treeDTO = new TaskTreeDTO(tm);
                // Any failure while checking the actor is swallowed, so assigned keeps whatever
                // TaskTreeDTO(tm) set and the loop goes on to the count.
                try {
                    treeDTO.setAssigned(graphActorBO.enabled(firm.getOrganiId(), model.getFirmContext(), tm.getGraphID(), SecurityUtil.getPrincipal()));
                } catch (Throwable ex) {
                    // No thing to do
                }
                countQuery.put("requestData.procedureID", tm.getProcedureID());
                // The long count is narrowed to int for the DTO.
                treeDTO.setCount((int) packageBO.count(firm.getOrganiId(), countQuery, DataStatus.CREATED.name(), 0));
                lstTrees.add(treeDTO);
            }
        }
        return new ListWebDataservice(lstTrees);
    }

}
