/*
 * Returns the search result of procedure-to-task-UI mappings for one taskUI parameter within the
 * caller's organisation. A blank taskUI adds a TASKUI_MISSED violation and throws. A null query
 * result is replaced by an empty SearchDTO.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("onegateprodtasklist")
@XPortalDataService(description = "Department service")
@XPortalPageRequest(uri = "onegate/prodtask/list", inherit = true, result = "json-xstream")
public class DeptProdMapListDataservice extends DeptBaseAbstraction {
    
    @Inject
    private ProdTaskUIMapBO prodTaskBO;

    @Override
    protected WebDataService service(FirmRegisterDTO firmDto, FirmProfileModel firmProfile, SubFirmProfile subProfile,
            AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        String taskUI = XParamUtils.getString("taskUI", webData);
        if(!StringUtils.hasLength(taskUI)){
            logger.error("TaskUI ID is required.");
            action.getViolation().add(new ViolationDTO("TASKUI", "TASKUI", 1, "TASKUI_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        SearchDTO searchInfo = prodTaskBO.queryByTaskUI(firmDto.getOrganiId(), taskUI);
        // Substituting an empty SearchDTO for null keeps the JSON response an object of the same
        // shape when nothing matches.
        return new ObjectWebDataservice(searchInfo != null? searchInfo : new SearchDTO());
    }

}
