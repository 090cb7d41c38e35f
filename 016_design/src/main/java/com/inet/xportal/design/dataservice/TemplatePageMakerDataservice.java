/*
 * Answers a list request by returning whatever queryPageMaker yields, wrapped for the json-xstream
 * result. It reads no parameter from the request and applies no filter of its own.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignTemplateBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The dataservice for makeup component list.
 *
 */
@Named("designtemplatepagemakerlist")
@XPortalDataService(
    roles = "$firm_designer",
    description = "Template design service"
)
@XPortalPageRequest(
    uri = "design/template/pagemaker/list",
    inherit = true,
    result = "json-xstream"
)
public class TemplatePageMakerDataservice extends DataServiceMarker {

    @Inject
    private DesignTemplateBO templateBO;

    /**
     * @see DataServiceMarker#service(AbstractBaseAction,Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // The data map is not used, and the business object's result is passed straight to the
        // response without a null check.
        return new ObjectWebDataservice(this.templateBO.queryPageMaker());
    }

}
