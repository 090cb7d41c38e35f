/*
 * Updates an existing HTML element. The request is bound to an HtmlElement whose uuid selects the
 * stored element, which is loaded. Only its content, group and style are overwritten from the
 * request before it is saved back under the same uuid. Other stored fields keep their values, and
 * the stored object, not the request model, is returned.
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 更新Element数据
 */
@Named(value = "designhtmlelementupdate")
@XPortalDataService(description = "Element service", roles = "$firm_designer")
@XPortalPageRequest(uri = "design/htmlelm/update", xssLevel = -1, transaction = true, inherit = true, result = "json-xstream")
public class HtmlElementUpdateDataservice extends DataServiceMarker
{
    private static final Logger logger = LoggerFactory.getLogger(HtmlElementUpdateDataservice.class);
    @Inject
    private HtmlElementBO elementBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        HtmlElement element = action.getModel(HtmlElement.class);

        // An absent or empty uuid fails at once with ELEMENT_ID_MISSED, before any lookup.
        if (!StringUtils.hasLength(element.getUuid())) {
            logger.error("The element is required.");
            action.getViolation().add(new ViolationDTO("ELEMENT_ID", "ELEMENT_ID", 1, "ELEMENT_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        HtmlElement dest = elementBO.load(element.getUuid());
        // Unlike the load service, an unknown uuid is an error here, because there is nothing to
        // update.
        if (dest == null) {
            logger.error("UUID {} is not found.", element.getUuid());
            action.getViolation().add(new ViolationDTO("ELEMENT_ID", "ELEMENT_ID", 1, "ELEMENT_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // These fields are copied as is, so a field left out of the request replaces the stored
        // value with whatever the bound model holds for it.
        dest.setContent(element.getContent());
        dest.setGroup(element.getGroup());
        dest.setStyle(element.getStyle());

        elementBO.update(element.getUuid(), dest);
        return new ObjectWebDataservice(dest);
    }
}
