/*
 * Creates an HTML element from the request. The bound HtmlElement is passed to elementBO.add, the
 * returned ID is set as its uuid, and the same object is returned, so the client gets the new
 * element with its assigned ID.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.HtmlElementBO;
import com.inet.xportal.design.model.HtmlElement;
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
 * @description: 新建Element元素
 */
@Named(value = "designhtmlelementcreate")
@XPortalDataService(description = "Element service", roles = "$firm_designer")
@XPortalPageRequest(uri = "design/html/create", xssLevel = -1, transaction = true, inherit = true, result = "json-xstream")
public class HtmlElementCreateDataservice extends DataServiceMarker
{
    @Inject
    private HtmlElementBO elementBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        HtmlElement element = action.getModel(HtmlElement.class);
        // The uuid is set from add's return value after the add, replacing any uuid the request
        // carried.
        element.setUuid(elementBO.add(element));

        return new ObjectWebDataservice(element);
    }
}
