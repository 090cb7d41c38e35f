/*
 * Loads one HTML element by the ID in the "element" parameter. A missing ID is a request error
 * with ELEMENT_ID_MISSED, but an ID that matches nothing is not. In that case the service returns
 * a new, empty HtmlElement, so callers must inspect the result's fields instead of relying on an
 * error.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.HtmlElementBO;
import com.inet.xportal.design.model.HtmlElement;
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
 * @description: 读取Element元素
 */
@Named(value = "designhtmlelementload")
@XPortalDataService(description = "Element service", roles = "$firm_designer")
@XPortalPageRequest(uri = "design/htmlelm/load", inherit = true, result = "json-xstream")
public class HtmlElementLoadDataservice extends DataServiceMarker
{
    private static final Logger logger = LoggerFactory.getLogger(HtmlElementLoadDataservice.class);
    @Inject
    private HtmlElementBO elementBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        String uuid = XParamUtils.getString("element", context);
        // The violation is added before throwing so the client receives the ELEMENT_ID_MISSED code
        // with the failure.
        if (!StringUtils.hasLength(uuid)) {
            logger.error("The element is required.");
            action.getViolation().add(new ViolationDTO("ELEMENT_ID", "ELEMENT_ID", 1, "ELEMENT_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        HtmlElement element = elementBO.load(uuid);
        // Unlike the update service, an unknown ID yields an empty element instead of
        // ELEMENT_NOT_FOUND.
        if (element == null) {
            element = new HtmlElement();
        }

        return new ObjectWebDataservice(element);
    }
}
