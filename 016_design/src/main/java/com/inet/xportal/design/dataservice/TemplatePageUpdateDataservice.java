/*
 * Updates the content of an existing template page. The uuid and new content come from the
 * client's DesignTemplate, and the stored record is loaded with loadPage for the current
 * principal. Only its content is replaced, and its makeup flag is cleared before it is written
 * back and returned. A missing uuid or a null lookup records a violation and throws before update
 * is reached.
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DataService for page updating.
 *
 */
@Named("designtemplatepageupdate")
@XPortalDataService(
    roles = "$firm_designer",
    description = "Template design service"
)
@XPortalPageRequest(
    uri = "design/template/pageupdate",
    inherit = true,
    result = "json-xstream",
    transaction = true,
    xssLevel = -1
)
public class TemplatePageUpdateDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(TemplatePageUpdateDataservice.class);

    @Inject
    private DesignTemplateBO templateBO;

    /**
     * @see DataServiceMarker#service(AbstractBaseAction,Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // Only the uuid and the content of the bound model are read; the saved object is the
        // loaded record, so other client fields have no effect.
        DesignTemplate uiData = action.getModel(DesignTemplate.class);
        // hasLength fails for both a null and an empty uuid, so either one is rejected with
        // TEMPLATE_ID_MISSED.
        if(!StringUtils.hasLength(uiData.getUuid())) {
            logger.error("The UUID is required.");
            action.getViolation().add(new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // checkRight
        DesignTemplate designTemplate = this.templateBO.loadPage(uiData.getUuid(), SecurityUtil.getPrincipal());
        // A null from loadPage stops the request with TEMPLATE_NOT_FOUND, so nothing is written
        // for an id that the principal's lookup did not return.
        if(designTemplate == null) {
            logger.error("Template {} is not found.", uiData.getUuid());
            action.getViolation().add(new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Only the content is copied across, and the loaded record's other fields are saved as
        // loaded.
        designTemplate.setContent(uiData.getContent());
        // The makeup flag is cleared on every save through this service, even for a record made
        // through the makeup create service; the makeup update service sets it to true instead.
        designTemplate.setPageMakeup(false);
        // The write is keyed by the request's uuid, the same id used for the lookup above.
        this.templateBO.update(uiData.getUuid(), designTemplate);

        return new ObjectWebDataservice(designTemplate);
    }

}
