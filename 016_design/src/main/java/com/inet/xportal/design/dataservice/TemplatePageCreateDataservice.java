/*
 * Creates a design template from the request. It sets the template's pageMakeup flag to false and
 * its creator to the current principal, stores it through templateBO.add, and returns the model
 * with the uuid that add assigned.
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
 * @description: 新建模板页面
 */
@Named(value = "designtemplatepagecreate")
@XPortalDataService(description = "Template design service", roles = "$firm_designer")
@XPortalPageRequest(uri = "design/template/pagecreate", xssLevel = -1, transaction = true, inherit = true, result = "json-xstream")
public class TemplatePageCreateDataservice extends DataServiceMarker
{
    @Inject
    private DesignTemplateBO templateBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        DesignTemplate template = action.getModel(DesignTemplate.class);
        // Both values are set after binding, so any pageMakeup or creator sent in the request is
        // replaced.
        template.setPageMakeup(false);
        template.setCreator(SecurityUtil.getPrincipal());

        String uuid = templateBO.add(template);
        // The uuid from add is copied onto the model so the client can refer to the new template.
        template.setUuid(uuid);

        return new ObjectWebDataservice(template);
    }
}
