/*
 * Creates a page makeup from the DesignTemplate model bound to the request. It flags the model as
 * a page makeup and stamps the current principal as creator. It then stores the model through the
 * business object and returns that same model carrying the uuid the store assigned.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignTemplateBO;
import com.inet.xportal.design.model.DesignTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The DataService for makeup creating.
 *
 */
@Named("designtemplatepagemakercreate")
@XPortalDataService(
    roles = "$firm_designer",
    description = "Template design service"
)
@XPortalPageRequest(
    uri = "design/template/pagemaker/create",
    inherit = true,
    result = "json-xstream",
    transaction = true,
    xssLevel = -1
)
public class TemplatePageMakerCreateDataservice extends DataServiceMarker {

    @Inject
    private DesignTemplateBO templateBO;

    /**
     * @see DataServiceMarker#service(AbstractBaseAction,Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // The model is bound from the request by the action; no field is checked here, so the
        // content the client sent is stored as given.
        DesignTemplate designTemplate = action.getModel(DesignTemplate.class);
        // The flag is set on the server whatever the client sent, so every record made through
        // this service is flagged as a page makeup.
        designTemplate.setPageMakeup(true);
        designTemplate.setCreator(SecurityUtil.getPrincipal());
        // add returns the new record's uuid; copying it onto the model lets the client address the
        // record in later load, update or delete calls.
        String uuid = this.templateBO.add(designTemplate);
        designTemplate.setUuid(uuid);

        return new ObjectWebDataservice(designTemplate);
    }

}
