/*
 * Returns the templates selected by templateBO.queryByPage() as the JSON result. The service reads
 * no request parameters, so nothing the client sends changes the query.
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
 * @description: 获取模板制作页面
 */
@Named(value = "designtemplatepagelist")
@XPortalDataService(description = "Template design service", roles = "$firm_designer")
@XPortalPageRequest(uri = "design/template/pagelist", inherit = true, result = "json-xstream")
public class TemplatePageDataservice extends DataServiceMarker
{
    @Inject
    private DesignTemplateBO templateBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // The result is passed through unchanged; unlike the page type service, a null or empty
        // result is not replaced.
        return new ObjectWebDataservice(templateBO.queryByPage());
    }
}
