/*
 * Returns one additional package of the caller's organ with its form filled in. When the package
 * has a formUI name, ExpwayUtilBO resolves that name to a procedure UI form. That form's content,
 * mcontent, data services, JS function and JS mask are copied into a TaskUIForm. UIFormUtil then
 * builds the final strings from the package's request data, the action and the request parameters.
 * Those strings replace the DTO's content and mcontent.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.model.ProcedureUIForm;
import com.inet.xportal.framecore.data.AdditionalFormDTO;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.module.web.model.FirmProfileModel;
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

@Named("onegateadditionalview")
@XPortalDataService(roles = "$receiver", description = "Workflow My service")
@XPortalPageRequest(inherit = true, uri = "onegate/additional/view", result = "json-xstream")
public class DeptAdditionalViewDataservice extends DeptBaseAbstraction {

    @Inject
    private AdditionalPackageBO packageBO;

    @Inject
    private ExpwayUtilBO utilBO;

    /**
     * Returns the form of one additional package of the caller's organ, given by the "package"
     * parameter. A missing ID, or one unknown in that organ, adds a violation and throws
     * WebOSBOException.
     */
    @Override
    protected WebDataService service(FirmRegisterDTO firm, FirmProfileModel model, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String packageID = XParamUtils.getString("package", params);
        if (!StringUtils.hasLength(packageID)) {
            logger.error("Package ID is required.");
            action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // Loading by package ID and organ ID together means an ID that exists only under another
        // organ takes the not-found branch below.
        AdditionalPackage ap = packageBO.loadByOrganId(packageID, firm.getOrganiId());
        if (ap == null) {
            logger.error("Package ID {} is not found.", packageID);
            action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        AdditionalFormDTO formDTO = new AdditionalFormDTO(ap);
        // Without a formUI name, or when the form lookup returns null, the DTO is returned exactly
        // as AdditionalFormDTO(ap) built it.
        if (StringUtils.hasLength(ap.getFormUI())) {
            ProcedureUIForm uiForm = utilBO.procedureUIForm(model, ap.getFormUI());
            if (uiForm != null) {
                // The procedure form is copied field by field into a TaskUIForm because that is
                // the type formUIContentBuilder is given.
                TaskUIForm tmp = new TaskUIForm();
                tmp.setMcontent(uiForm.getMcontent());
                tmp.setContent(uiForm.getContent());
                tmp.setDataservices(uiForm.getDataservices());
                tmp.setJsfunction(uiForm.getJsfunction());
                tmp.setJsmask(uiForm.getJsmask());
                String[] paramsContent = UIFormUtil.formUIContentBuilder(ap.getRequestData(), tmp, action, params);
                // Update form
                if (paramsContent != null && paramsContent.length >= 1) {
                    formDTO.setContent(paramsContent[0]);
                    if (paramsContent.length >= 2) {
                        formDTO.setMcontent(paramsContent[1]);
                    }
                }
            }
        }
        return new ObjectWebDataservice(formDTO);
    }
}
