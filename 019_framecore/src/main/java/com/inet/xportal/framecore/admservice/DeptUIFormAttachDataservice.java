/*
 * Compiles a designed page into a procedure UI form and attaches it to a published procedure
 * through the expway utility service. The overridden service resolves the site, the firm profile
 * and the firm register, then hands off to the five-argument overload. The overload checks that
 * the procedure id is present, found in the organisation and marked expway. It then fetches the
 * procedure's existing form or builds a fresh one from the register's profile details, fills it
 * from the request and the compiled page, and submits it. Any exception from the two expway calls
 * becomes a REGISTER_FAIL violation; the form returned by the attach call is the response object.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.design.dataservice.DesignUIPublishAbstraction;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.design.utils.DesignPageUtil;
import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.model.ProcedureUIForm;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The data service to attach the task work form to specific department.
 * <p>
 * The request example is as following,
 * 
 * {
 *     "xportal-request": {
 *         "$Request": {
 *             "uri": "onegate/formattach",
 *             "attr": "org.apache.xmlns.onegate.formattach.xml"
 *         }
 *     },
 *     "MAT": {
 *         "uuid": "d3b0ff58c65811e4b1b1e5c8547df4be",
 *         "group": "indicator",
 *         "subject": "ABCD",
 *         "_site": "tdx",
 *         "_tile": "default_form",
 *         "name": "DFE",
 *         "procedure": "_dc8b8056d7591803cb722896da8c034dcfe983381e2bb1ca4492edad55840d71",
 *         "tag": "department",
 *         "material": "PX975Z0N4O",
 *         "category": "design"
 *     }
 * }
 * 
 * 
 */
@Named("onegateformattach")
@XPortalDataService(roles = "$xgate_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/formattach", inherit = true, result = "json-xstream")
public class DeptUIFormAttachDataservice extends DesignUIPublishAbstraction {

    protected final static Logger logger = LoggerFactory.getLogger(DeptUIFormAttachDataservice.class);

    /**
     * The site, firm profile and sub-firm lookups are used together to assemble the firm register.
     */
    @Inject
    protected SiteBO siteBO;

    @Inject
    protected FirmProfileBO profileBO;

    @Inject
    protected SubFirmProfileBO subfirmBO;

    /**
     * Fetches the procedure's existing form and submits the compiled form.
     */
    @Inject
    private ExpwayUtilBO utilBO;

    /**
     * Loads the procedure within the register's organisation.
     */
    @Inject
    private FirmProcedureBO firmProdBO;

    /**
     * Order matters: the site comes first, its firm context and cloud domain select the firm
     * profile, and the principal's sub-firm membership is then folded into the firm register.
     */
    @Override
    protected final WebDataService service(DesignPage page, AbstractBaseAction webAction,
        Map<String, Object> values) throws WebOSBOException {

        SiteDataModel site = siteBO.load(webAction.getSiteID());
        FirmProfileModel firmProfile = profileBO.loadByDomain(site.getFirmContext(), site.getCloudDomain());

        FirmRegisterDTO firmRegister = TaskRequestUtils.loadFirmRegister(site, firmProfile,
            subfirmBO.loadByMember(webAction.getFirmPrefix(), SecurityUtil.getPrincipal()));

        return service(page, firmRegister, firmProfile, webAction, values);
    }

    /**
     * Both service overloads are final, so subclasses cannot replace these validation and compile
     * steps.
     */
    protected final WebDataService service(DesignPage page, FirmRegisterDTO firmRegister,
        FirmProfileModel firmProfile, AbstractBaseAction webAction, Map<String, Object> values)
        throws WebOSBOException {

        String procedureID = XParamUtils.getString("procedure", values);
        // An absent or empty "procedure" value fails with PROCEDURE_MISSED.
        if (!StringUtils.hasLength(procedureID)) {
            logger.error("Procedure ID is required!");
            webAction.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        FirmProcedure firmProcedure = firmProdBO.loadByProcedureID(firmRegister.getOrganiId(), procedureID);
        // No procedure with this id in the organisation fails with PROCEDURE_NOT_FOUND.
        if (firmProcedure == null) {
            logger.error("Procedure {} is not found!", procedureID);
            webAction.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // A procedure found here but not flagged expway is refused with PROCEDURE_NOT_PUBLISHED
        // before the expway service is called.
        if (!firmProcedure.isExpway()) {
            logger.error("Procedure {} is not published!", procedureID);
            webAction.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_NOT_PUBLISHED"));
            throw new WebOSBOException("Bad request!");
        }

        ProcedureUIForm expwayForm = null;
        // Throwable is caught, so any failure of the remote lookup, not only checked exceptions,
        // is reported as REGISTER_FAIL.
        try {
            expwayForm = utilBO.procedureUIForm(firmProfile, firmRegister.getProfileID(), procedureID);
        } catch (Throwable e) {
            logger.error("The expway service fail! {}", e);
            webAction.getViolation().add(new ViolationDTO("REGISTER", "REGISTER", 1, "REGISTER_FAIL"));
            throw new WebOSBOException("Bad request!");
        }

        // With no existing form, a new one uses the procedure id as its material id and takes the
        // register's profile id, name, address and phone. An existing form keeps its fields, but
        // its attributes are cleared so zformMakeup below refills them from scratch.
        if (expwayForm == null) {
            expwayForm = new ProcedureUIForm();
            expwayForm.setMaterialID(procedureID);
            expwayForm.setProfileID(firmRegister.getProfileID());
            expwayForm.setProfileName(firmRegister.getProfileName());
            expwayForm.setProfileAddress(firmRegister.getProfileAddress());
            expwayForm.setProfilePhone(firmRegister.getProfilePhone());
        } else {
            expwayForm.getAttributes().clear();
        }

        // Creator and full name are always set from the current principal, overwriting any on an
        // existing form.
        expwayForm.setCreator(SecurityUtil.getPrincipal());
        expwayForm.setFullname(SecurityUtil.getAlias());

        logger.debug("The FormUI : {}", expwayForm.getUuid());

        // Initialize data.
        String name = XParamUtils.getString("name", values);
        // An absent or empty name falls back to the page's own name; subject is copied into the
        // brief as given, even when absent.
        if (!StringUtils.hasLength(name)) {
            name = page.getName();
        }
        expwayForm.setName(name);
        expwayForm.setBrief(XParamUtils.getString("subject", values));

        List<TileDTO> zforms = new ArrayList<TileDTO>();
        // zformMakeup fills the form's attributes and collects the page's tiles into zforms,
        // returning the compiled content strings; "formreqdata" and "editmode" are passed through
        // to it.
        String[] content = DesignPageUtil.zformMakeup(page, expwayForm.getAttributes(), zforms, "formreqdata", "editmode");
        // Must follow zformMakeup, since zforms stays empty until that call fills it.
        dataserviceBuilder(expwayForm, zforms);

        // Content slots map by position: 0 content, 1 mcontent, 2 jsfunction, 3 jsmask, 4 the
        // mobile flag parsed as a boolean. A shorter array leaves the later fields unchanged; for
        // example, a length-3 result sets only content, mcontent and jsfunction.
        if (content != null && content.length > 0) {
            expwayForm.setContent(content[0]);
        }

        if (content != null && content.length > 1) {
            expwayForm.setMcontent(content[1]);
        }

        if (content != null && content.length > 2) {
            expwayForm.setJsfunction(content[2]);
        }

        if (content != null && content.length > 3) {
            expwayForm.setJsmask(content[3]);
        }

        if (content != null && content.length > 4) {
            expwayForm.setMobile(XParamUtils.getBoolean(content[4]));
        }

        // The attachment flag is taken from the page itself.
        expwayForm.setAttachment(DesignPageUtil.attachmentEnabled(page));

        logger.debug("The content after compile: {}", expwayForm.getContent());

        ProcedureUIForm form = null;
        try {
            // The compiled form is submitted with the procedure id, and whatever the service
            // returns is wrapped as the response.
            form = utilBO.formUIAttach(firmProfile, expwayForm, procedureID);
        } catch (Throwable e) {
            logger.error("The expway service fail! {}", e);
            webAction.getViolation().add(new ViolationDTO("REGISTER", "REGISTER", 1, "REGISTER_FAIL"));
            throw new WebOSBOException("Bad request!");
        }

        return new ObjectWebDataservice(form);
    }

    /**
     * Rebuilds the form's data service list as the de-duplicated union of data service names
     * across all tiles, in the order they are met. Tiles holding {a, b} and {b, c} yield [a, b,
     * c]. The list is cleared first, so names already on the form do not remain, and an empty tile
     * list leaves it empty.
     */
    private void dataserviceBuilder(ProcedureUIForm form, List<TileDTO> forms) {

        form.getDataservices().clear();
        if (CollectionUtils.isEmpty(forms)) {
            return;
        }

        for (TileDTO zform : forms) {
            if (CollectionUtils.isEmpty(zform.getDataservices())) {
                continue;
            }

            // Only the map keys are used; the raw double cast lets them be iterated as strings.
            for (String dsname : (Set<String>) (Set) zform.getDataservices().keySet()) {
                if (!form.getDataservices().contains(dsname)) {
                    form.getDataservices().add(dsname);
                }
            }
        }
    }
}
