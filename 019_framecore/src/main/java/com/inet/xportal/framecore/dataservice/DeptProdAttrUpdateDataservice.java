/*
 * Renames the label of one attribute on the UI form mapped to a procedure for the caller's organ,
 * and is open only to the admin role. Procedure, attribute and name are all required, and each
 * missing one records its own violation and throws WebOSBOException. The form is reached through
 * ProdTaskUIMap and TaskUIForm, as in the listing service, and saved through formBO after the
 * label is replaced.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("onegateprodattrupdate")
@XPortalDataService(roles = "$xgate_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/prodattr/update", inherit = true, result = "json-xstream")
public class DeptProdAttrUpdateDataservice extends DeptBaseAbstraction {

    @Inject
    private ProdTaskUIMapBO uiMapBO;

    @Inject
    private TaskUIFormBO formBO;

    @Override
    protected WebDataService service(FirmRegisterDTO registerDTO, FirmProfileModel profileModel, SubFirmProfile organiProfileModel, AbstractBaseAction action, Map<String, Object> vars) throws WebOSBOException {

        String procedure = XParamUtils.getString("procedure", vars, "");
        if (!StringUtils.hasLength(procedure)) {
            logger.error("Procedure is required!");
            action.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }

        String attribute = XParamUtils.getString("attribute", vars, "");
        if (!StringUtils.hasLength(attribute)) {
            logger.error("Attribute is required!");
            action.getViolation().add(new ViolationDTO("ATTRIBUTE", "ATTRIBUTE", 1, "ATTRIBUTE_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }

        String name = XParamUtils.getString("name", vars, "");
        if (!StringUtils.hasLength(name)) {
            logger.error("Name is required!");
            action.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }

        boolean success = false;

        if (StringUtils.hasLength(procedure)) {
            ProdTaskUIMap uiMap = uiMapBO.loadByProcedure(registerDTO.getOrganiId(), procedure);
            if (uiMap != null && StringUtils.hasLength(uiMap.getTaskUI())) {
                TaskUIForm uiForm = formBO.load(uiMap.getTaskUI());
                // Only an attribute that already has a label can be renamed. Labels are seeded
                // when the listing service reads a form whose labels are empty, so before that the
                // labels may be empty and the call reports FAIL.
                if (uiForm != null && !CollectionUtils.isEmpty(uiForm.getAttrlabels()) && uiForm.getAttrlabels().containsKey(attribute)) {

                    uiForm.getAttrlabels().put(attribute, name);
                    formBO.update(uiForm.getUuid(), uiForm);

                    success = true;
                }
            }
        }

        // A missing map, form or label key gives FAIL rather than an error, so the client must
        // check the returned text.
        return new ObjectWebDataservice(new IdentityDTO(success ? "SUCCESS" : "FAIL"));
    }
}
