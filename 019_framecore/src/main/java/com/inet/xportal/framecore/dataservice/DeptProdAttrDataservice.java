/*
 * Lists the text attributes of the UI form mapped to a procedure for the caller's organ, as id,
 * code and name entries for the client. The procedure parameter selects a ProdTaskUIMap, whose
 * taskUI value loads a TaskUIForm. When the form's labels are empty, they are seeded from its
 * attributes and saved, and this is the label set the update service later edits. A blank
 * procedure, or a missing map, form or attribute set, yields an empty list.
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
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("onegateprodattr")
@XPortalDataService(roles = "$firm_user", description = "Department service")
@XPortalPageRequest(uri = "onegate/prodattr", inherit = true, result = "json-xstream")
public class DeptProdAttrDataservice extends DeptBaseAbstraction {

    @Inject
    private ProdTaskUIMapBO uiMapBO;

    @Inject
    private TaskUIFormBO formBO;

    @Override
    protected WebDataService service(FirmRegisterDTO registerDTO, FirmProfileModel profileModel, SubFirmProfile organiProfileModel, AbstractBaseAction action, Map<String, Object> vars) throws WebOSBOException {
        String procedure = XParamUtils.getString("procedure", vars, "");

        List<Object> result = new ArrayList<Object>();
        if (StringUtils.hasLength(procedure)) {

            ProdTaskUIMap uiMap = uiMapBO.loadByProcedure(registerDTO.getOrganiId(), procedure);
            if (uiMap != null && StringUtils.hasLength(uiMap.getTaskUI())) {
                TaskUIForm uiForm = formBO.load(uiMap.getTaskUI());
                if (uiForm != null && !CollectionUtils.isEmpty(uiForm.getAttributes())) {

                    // labels default to the attribute types until they are named
                    if (CollectionUtils.isEmpty(uiForm.getAttrlabels())) {
                        // Seeding copies each attribute code with its type as the label, so an
                        // unnamed attribute's label equals its type; the name choice below relies
                        // on this to fall back to the code.
                        uiForm.getAttrlabels().putAll(uiForm.getAttributes());
                        formBO.update(uiForm.getUuid(), uiForm);
                    }

                    for (String code : (Set<String>) (Set) uiForm.getAttributes().keySet()) {
                        String type = uiForm.getAttributes().get(code);
                        // Only attributes whose type text is contained in "STRING" pass, for
                        // example the type STRING itself.
                        if ("STRING".contains(type)) {
                            String name = code;
                            if (name.contains("_hardcopy")) {
                                name = name.replace("_hardcopy", "");
                            }
                            if (name.contains("_scanner")) {
                                name = name.replace("_scanner", "");
                            }

                            // Codes containing _hardcopy or _scanner are left out of the list.
                            if (!code.contains("_hardcopy") && !code.contains("_scanner")) {
                                String value = uiForm.getAttrlabels().get(code);
                                JSONObject item = new JSONObject();
                                item.put("id", code);
                                item.put("code", code);
                                // For example, attributes {fullname: STRING, fullname_scanner:
                                // STRING} with seeded labels give one entry named fullname. Once
                                // that label is changed to Full name, that text is shown instead.
                                item.put("name", (value == null || value.equals(type)) ? code : value);

                                result.add(item);
                            }
                        }
                    }

                }
            }
        }

        return new ListWebDataservice(result);
    }
}
