/*
 * Handles a delete request for a template page. The id comes from the request's template
 * parameter, and the page is looked up with loadPage for the current principal. It is then removed
 * by id, and the page as loaded is returned as the response. A missing id or a null lookup records
 * a violation on the action and throws before remove is reached.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignTemplateBO;
import com.inet.xportal.design.model.DesignTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The template dataservice.
 *
 */
@Named("designtemplatepagedelete")
@XPortalDataService(
        roles = "$firm_designer",
        description = "Template design service"
)
@XPortalPageRequest(
        uri = "design/template/pagedelete",
        inherit = true,
        result = "json-xstream",
        transaction = true)
public class TemplatePageDeleteDataservice extends DataServiceMarker {

    /**
     * Static and shared by all requests; it logs only the two rejection reasons.
     */
    private static final Logger logger = LoggerFactory.getLogger(TemplatePageDeleteDataservice.class);

    @Inject
    private DesignTemplateBO templateBO;

    /**
     * @see DataServiceMarker#service(AbstractBaseAction,Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // The id is read from the request data under the key template; an absent value arrives as
        // null and is caught by the check below.
        String templateId = XParamUtils.getString("template", data);
        // hasLength fails for both null and the empty string, so template="" takes the same path
        // as a missing parameter.
        if(!StringUtils.hasLength(templateId)) {
            logger.error("Template ID is required.");
            // The violation is added before the throw so that the action carries the reason code
            // TEMPLATE_ID_MISSED along with the failure.
            action.getViolation().add(new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // checkRight
        DesignTemplate page = this.templateBO.loadPage(templateId, SecurityUtil.getPrincipal());
        // A null result from loadPage ends the request here, so remove is never called for an id
        // that the principal's lookup did not return.
        if(page == null) {
            logger.error("Template {} is not found.", templateId);
            action.getViolation().add(new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Removal is by id alone; the page object loaded above is kept and returned, so the
        // response still describes the deleted page.
        this.templateBO.remove(templateId);

        return new ObjectWebDataservice(page);
    }

}
