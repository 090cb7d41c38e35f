/*
 * Detaches a task work form from a department's procedure and removes the records that tied them
 * together. bizProtection validates the "procedure" parameter, resolves the caller's firm register
 * and loads the procedure into instance fields. It throws with a violation when the id is missing
 * or the procedure is not found. afterDetached reads those fields. For expway procedures it
 * refuses with PROCEDURE_IN_USED when any stored package's request data references the procedure.
 * Otherwise it deletes the organisation's mapping record for the procedure, together with the
 * report data filed under it.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.wfldataservice.FirmTaskDetachAbstraction;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The data service to detach the task work form from specific department.
 * <p>
 * The request example is as following,
 * 
 * {
 *     "xportal-request": {
 *         "Request": {
 *             "uri": "onegate/taskuidetach",
 *             "attr": "org.apache.xmlns.onegate.taskuidetach.xml"
 *         }
 *     },
 *     "MAT": {
 *         "procedure": "_ad1b9aef765080b93d2d2f26f95574e4f9564365bc34adf7cfca1c88a4b6b66a"
 *     }
 * }
 * 
 *
 */
@Named("onegatetaskuidetach")
@XPortalDataService(roles = "$workflow_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/taskuidetach", inherit = true, result = "json-xstream")
public class DeptTaskUIDetachDataservice extends FirmTaskDetachAbstraction {

    /**
     * Loads and removes the organisation's procedure-to-task-form mapping.
     */
    @Inject
    private ProdTaskUIMapBO prodMapBO;

    /**
     * Removes report data for the procedure once its mapping has been removed.
     */
    @Inject
    private ReportTemplateBO reportBO;

    /**
     * Counts packages whose request data references the procedure, for the in-use check.
     */
    @Inject
    private AdditionalPackageBO pkgBO;

    /**
     * Caller's firm register, set in bizProtection and read in afterDetached for the organisation
     * and profile ids.
     */
    private FirmRegisterDTO firmProfile = null;

    /**
     * Procedure loaded in bizProtection; non-null once that method returns, because it throws when
     * the lookup finds nothing.
     */
    private FirmProcedure firmProcedure = null;

    @SuppressWarnings("unchecked")
    @Override
    protected void bizProtection(AbstractBaseAction webAction, Map<String, Object> values)
        throws WebOSBOException {

        String procedureID = XParamUtils.getString("procedure", values);
        // An absent or empty "procedure" value is rejected with PROCEDURE_MISSED before any lookup
        // is made.
        if (!StringUtils.hasLength(procedureID)) {
            logger.error("Procedure ID is required!");
            webAction.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Site, firm profile and the principal's sub-firm membership are combined into the firm
        // register, the same way as on the attach side.
        SiteDataModel site = siteBO.load(webAction.getSiteID());
        firmProfile = TaskRequestUtils.loadFirmRegister(site,
            WebContext.INSTANCE.cache().getBean(FirmProfileBO.class).loadByDomain(site.getFirmContext(),
                site.getCloudDomain()), WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class)
                .loadByMember(webAction.getFirmPrefix(), SecurityUtil.getPrincipal()));

        // The lookup is scoped to the register's organisation; a null result fails with
        // PROCEDURE_NOT_FOUND.
        firmProcedure = WebContext.INSTANCE.cache().getBean(FirmProcedureBO.class).loadByProcedureID(
            firmProfile.getOrganiId(), procedureID);
        if (firmProcedure == null) {
            logger.error("Procedure {} is not found!", procedureID);
            webAction.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
    }

    @Override
    protected void afterDetached(TaskUIForm taskUI, SiteDataModel site, AbstractBaseAction webAction,
        Map<String, Object> params) throws WebOSBOException {

        // Only expway procedures are checked for use; a non-expway procedure goes straight to
        // removing its mapping.
        if (firmProcedure.isExpway()) {
            // Verify whether the procedure is applied with requests.
            Query query = new QueryImpl().field("requestData.procedureID").equal(firmProcedure.getProcedureID());
            // One or more packages with requestData.procedureID equal to this procedure's id makes
            // the detach fail before anything is removed.
            if (pkgBO.count((QueryImpl) query) > 0) {
                logger.error("Procedure {} is in used.", firmProcedure.getProcedureID());
                webAction.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_IN_USED"));
                throw new WebOSBOException("Bad request!");
            }
        }

        // A missing mapping is not an error: the method then returns without removing anything.
        ProdTaskUIMap mapRecord = prodMapBO.loadByProcedure(firmProfile.getOrganiId(), firmProcedure.getProcedureID());
        if (mapRecord != null) {
            // Report data is removed only when a mapping existed, keyed by the register's profile
            // id, the fixed module name and the procedure id.
            prodMapBO.remove(mapRecord.getUuid());

            // Also detach related report data.
            reportBO.removeByModule(firmProfile.getProfileID(), "XGate Solutions",
                firmProcedure.getProcedureID());
        }
    }
}
