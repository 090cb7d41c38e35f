/*
 * Loads one page makeup by the id in the request's template parameter through loadPageMaker, which
 * is given only the id and no principal. A missing or empty id is rejected with a violation and an
 * exception. An id that resolves to nothing yields a newly constructed DesignTemplate instead of
 * an error.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DataService for makeup loading.
 *
 */
@Named("designtemplatepagemakerload")
@XPortalDataService(
    roles = "$firm_designer",
    description = "Template design service"
)
@XPortalPageRequest(
    uri = "design/template/pagemaker/load",
    inherit = true,
    result = "json-xstream"
)
public class TemplatePageMakerLoadDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(TemplatePageMakerLoadDataservice.class);

    @Inject
    private DesignTemplateBO templateBO;

    /**
     * @see DataServiceMarker#service(AbstractBaseAction,Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // The id is read from the request data under the key template.
        String templateId = XParamUtils.getString("template", data);
        // hasLength fails for both null and the empty string, so either one records
        // TEMPLATE_ID_MISSED.
        if(!StringUtils.hasLength(templateId)) {
            logger.error("Template ID is required.");
            // The violation is added before the throw so that the action carries the reason code
            // along with the failure.
            action.getViolation().add(new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Unlike the delete and update services, this lookup takes no principal argument.
        DesignTemplate pageMaker = this.templateBO.loadPageMaker(templateId);
        // A null lookup is replaced with a new DesignTemplate, so the response is never null and
        // the client cannot tell a missing record from an empty one by nullness.
        if(pageMaker == null) {
            pageMaker = new DesignTemplate();
        }

        return new ObjectWebDataservice(pageMaker);
    }

}
