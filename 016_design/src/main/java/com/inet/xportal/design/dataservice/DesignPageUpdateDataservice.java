/*
 * Saves edits to a design page the caller created. The request is bound to a DesignPage model
 * whose uuid picks the stored page, which is loaded for the current principal. Context keys
 * beginning with "_" become page attributes, and four fields are copied from the model.
 * pageBO.update then stores the page under the same uuid, and the updated stored page is returned.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.model.DesignPage;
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
 * @description: 更新DesignPage数据
 */
@Named(value = "designpageupdate")
@XPortalDataService(description = "Page design service", roles = "$firm_designer")
@XPortalPageRequest(uri = "design/page/update", xssLevel = -1, transaction = true, inherit = true, result = "json-xstream")
public class DesignPageUpdateDataservice extends DataServiceMarker
{
    private static final Logger logger = LoggerFactory.getLogger(DesignPageUpdateDataservice.class);
    @Inject
    private DesignPageBO pageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        DesignPage dmodel = action.getModel(DesignPage.class);

        // Without a uuid there is nothing to look up, so the request fails with PAGE_ID_MISSED.
        if (!StringUtils.hasLength(dmodel.getUuid())) {
            logger.error("Page ID is required.");
            action.getViolation().add(new ViolationDTO("PAGE_ID", "PAGE_ID", 1, "PAGE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The lookup is scoped to the principal, so another user's page yields PAGE_NOT_FOUND.
        DesignPage page = pageBO.loadByCreator(dmodel.getUuid(), SecurityUtil.getPrincipal());
        if (page == null) {
            logger.error("Page {} is not found.", dmodel.getUuid());
            action.getViolation().add(new ViolationDTO("PAGE_ID", "PAGE_ID", 1, "PAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // A leading "_" marks a custom attribute: "_color" with value "red" is stored as attribute
        // "color" = "red". Null values are skipped. Each value is cast to String, so a non-String
        // value raises ClassCastException.
        for (String key: context.keySet()) {
            if (key.startsWith("_") && context.get(key)!=null) {
                page.getAttributes().put(key.substring(1), (String)context.get(key));
            }
        }

        // These fields are copied unconditionally, so whatever the bound model holds for them,
        // null included, replaces the stored value. Other page fields keep what was loaded.
        page.setTemplateID(dmodel.getTemplateID());
        page.setContent(dmodel.getContent());
        page.setMcontent(dmodel.getMcontent());
        page.setDesign(dmodel.getDesign());

        pageBO.update(dmodel.getUuid(), page);

        return new ObjectWebDataservice(page);
    }
}
