/*
 * Attaches a task work form to a department's procedure and records the link between them.
 * bizProtection runs first. It reads the "procedure" parameter, resolves the caller's firm
 * register from the site, the firm profile and the caller's sub-firm membership, and loads the
 * matching procedure into instance fields. afterAttached reads those fields to save a
 * procedure-to-task-form mapping and build its dictionary form. For expway procedures it also
 * binds the new form to stored packages whose request data names the same procedure. Either failed
 * check adds a violation and throws, so afterAttached depends on bizProtection having completed
 * first.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.AdditionalDictionaryBO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.wfldataservice.FirmTaskAttachAbstraction;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The data service to attach the task work form to specific department.
 * <p>
 * The request example is as following,
 * 
 * {
 *     "xportal-request": {
 *         "$Request": {
 *             "uri": "onegate/taskuiattach",
 *             "attr": "org.apache.xmlns.onegate.taskuiattach.xml"
 *         }
 *     },
 *     "MAT": {
 *         "uuid": "bed83b52c54a11e4b1b1e5c8547df4be",
 *         "group": "indicator",
 *         "description": "This is the $xgate task user interface.",
 *         "subject": "ABC",
 *         "_site": "tdx",
 *         "_tile": "default_form",
 *         "name": "DEF",
 *         "procedure": "_329eb508af4e1306172a0ad824b7c90a67c2adac9aeb1dcb9f7de2e100d54032",
 *         "tag": "department",
 *         "graph": "bb4f3064c54a11e4a162e5c8547df4be",
 *         "material": "NP2FRIMWhS",
 *         "category": "task"
 *     }
 * }
 * 
 *
 */
@Named("onegatetaskuiattach")
@XPortalDataService(roles = "$workflow_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/taskuiattach", inherit = true, result = "json-xstream")
public class DeptTaskUIAttachDataservice extends FirmTaskAttachAbstraction {

    /**
     * Persists the procedure-to-task-form mapping records; the value returned by add is used as
     * the new record's uuid.
     */
    @Inject
    private ProdTaskUIMapBO prodMapBO;

    /**
     * Queries the organisation's packages and saves the ones bound to the new form in
     * afterAttached.
     */
    @Inject
    private AdditionalPackageBO packgeBO;

    /**
     * Caller's firm register, set in bizProtection and read in afterAttached for the organisation
     * id.
     */
    private FirmRegisterDTO firmProfile = null;

    /**
     * Procedure loaded in bizProtection for the requested id; it is non-null once bizProtection
     * returns, because that method throws when the lookup finds nothing.
     */
    private FirmProcedure firmProcedure = null;

    @Override
    protected void bizProtection(AbstractBaseAction webAction, Map<String, Object> values)
        throws WebOSBOException {

        String procedureID = XParamUtils.getString("procedure", values);
        // An absent or empty "procedure" value is rejected with a PROCEDURE_MISSED violation
        // before any lookup is made.
        if (!StringUtils.hasLength(procedureID)) {
            logger.error("Procedure ID is required!");
            webAction.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The action's site id selects the site, whose firm context and cloud domain select the
        // firm profile; the current principal's sub-firm membership under the firm prefix
        // completes the firm register.
        SiteDataModel site = siteBO.load(webAction.getSiteID());
        firmProfile = TaskRequestUtils.loadFirmRegister(site,
            WebContext.INSTANCE.cache().getBean(FirmProfileBO.class).loadByDomain(site.getFirmContext(),
                site.getCloudDomain()), WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class)
                .loadByMember(webAction.getFirmPrefix(), SecurityUtil.getPrincipal()));

        // The lookup is scoped to the register's organisation, so an id from another organisation
        // returns null and fails with PROCEDURE_NOT_FOUND.
        firmProcedure = WebContext.INSTANCE.cache().getBean(FirmProcedureBO.class).loadByProcedureID(
            firmProfile.getOrganiId(), procedureID);
        if (firmProcedure == null) {
            logger.error("Procedure {} is not found!", procedureID);
            webAction.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
    }

    @Override
    protected void afterAttached(TaskUIForm taskUI, SiteDataModel site, AbstractBaseAction webAction,
        Map<String, Object> params) throws WebOSBOException {

        // The mapping ties the organisation and the procedure id and name to the attached form's
        // uuid and graph id.
        ProdTaskUIMap mapRecord = new ProdTaskUIMap();
        mapRecord.setOrganId(firmProfile.getOrganiId());
        mapRecord.setProcedureID(firmProcedure.getProcedureID());
        mapRecord.setProcedureName(firmProcedure.getProcedureName());

        mapRecord.setTaskUI(taskUI.getUuid());
        mapRecord.setGraphID(taskUI.getGraphID());
        // The id returned by add is written back, so formBuilder below receives the record with
        // its stored uuid.
        mapRecord.setUuid(prodMapBO.add(mapRecord));

        // Builds the additional dictionary form from the saved mapping record.
        WebContext.INSTANCE.cache().getBean(AdditionalDictionaryBO.class)
            .formBuilder(mapRecord);

        // Package binding applies only to expway procedures with a non-empty id; other procedures
        // stop once the mapping is saved.
        if (firmProcedure.isExpway() && StringUtils.hasLength(mapRecord.getProcedureID())) {
            // Binding the ${XPortal} processing page to packages which is created with
            // ${expressway} self-service.
            SearchDTO queryDTO = packgeBO.queryByEmptyTask(firmProfile.getOrganiId());
            // A null result or a zero total from queryByEmptyTask skips the loop.
            if (queryDTO != null && queryDTO.getTotal() > 0) {
                String procedureID;
                for (AdditionalPackage pkg : (List<AdditionalPackage>) queryDTO.getItems()) {
                    // The procedure id comes from each package's request data. Packages with no id
                    // or a different id are left untouched: with packages for procedures A and B
                    // and a mapping for A, only the A package gets the form.
                    procedureID = PackageUtil.getProcedureID(pkg.getRequestData());
                    if (StringUtils.hasLength(procedureID) && procedureID.equals(mapRecord.getProcedureID())) {
                        // This package should be bound with above processing page.
                        pkg.setTaskFormUI(mapRecord.getTaskUI());
                        // Each matching package is saved on its own with its task form set to the
                        // mapping's form uuid.
                        packgeBO.update(pkg.getUuid(), pkg);
                    }
                }
            }
        }
    }
}
