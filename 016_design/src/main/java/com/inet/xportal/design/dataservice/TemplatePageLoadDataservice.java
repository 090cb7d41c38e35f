/*
 * Returns one template page, looked up by the id in the request's template parameter with loadPage
 * for the current principal. Unlike the delete and update services, an id that the lookup does not
 * resolve is not an error, and the response then carries a newly constructed DesignTemplate. Only
 * an absent or empty id is rejected, with a violation recorded on the action and an exception
 * thrown.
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
@Named("designtemplatepageload")
@XPortalDataService(
        roles = "$firm_designer",
        description = "Template design service"
)
@XPortalPageRequest(
        uri = "design/template/pageload",
        inherit = true,
        result = "json-xstream")
public class TemplatePageLoadDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(TemplatePageLoadDataservice.class);

    @Inject
    private DesignTemplateBO templateBO;

    /**
     * @see DataServiceMarker#service(AbstractBaseAction,Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // The id is read from the request data under the key template.
        String templateId = XParamUtils.getString("template", data);
        // hasLength fails for null and for the empty string alike, so both record
        // TEMPLATE_ID_MISSED and throw.
        if(!StringUtils.hasLength(templateId)) {
            logger.error("Template ID is required.");
            action.getViolation().add(new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // checkRight
        DesignTemplate page = this.templateBO.loadPage(templateId, SecurityUtil.getPrincipal());
        // When loadPage returns null, the service answers with a new DesignTemplate rather than
        // failing. The response object is therefore never null, and a client must inspect its
        // fields to tell that nothing was found.
        if(page == null) {
            page = new DesignTemplate();
        }

        // The same object is wrapped whether it came from the store or was built just above.
        return new ObjectWebDataservice(page);
    }

}
