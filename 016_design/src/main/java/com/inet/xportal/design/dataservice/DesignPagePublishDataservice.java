/*
 * Publishes a design page the caller created as a platform page. It checks the page ID, loads the
 * page for the current principal, loads the page's template if it names one, and merges page and
 * template content with DesignPageUtil.pageMakeup. The merged markup, name and module go into both
 * the TWPDataModel and the request parameters. Then the "pagecreate" service runs inside the same
 * action, and its PageDTO is returned. Each failure adds a violation code to the action before
 * throwing, so the client gets the reason along with "Bad request!".
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.bo.DesignTemplateBO;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.design.model.DesignTemplate;
import com.inet.xportal.design.utils.DesignPageUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 发布设计页面 <br/>
 */
@Named(value = "designpagepublish")
@XPortalDataService(description = "Page design service", roles = "$firm_designer")
@XPortalPageRequest(uri = "design/page/publish", inherit = true, transaction = true, result = "json-xstream")
public class DesignPagePublishDataservice extends DataServiceMarker
{
    private static final Logger logger = LoggerFactory.getLogger(DesignPagePublishDataservice.class);
    @Inject
    private DesignPageBO pageBO;
    @Inject
    private DesignTemplateBO templateBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // The ID comes from the "page" parameter; null or empty stops the request with
        // PAGEID_MISSED.
        String pageID = XParamUtils.getString("page", context);
        if (!StringUtils.hasLength(pageID)) {
            logger.error("Page uuid is required");
            action.getViolation().add(new ViolationDTO("PAGEID", "PAGEID", 1, "PAGEID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The page is loaded by creator, so a page made by another user is reported as
        // PAGE_NOT_FOUND rather than published.
        DesignPage page = pageBO.loadByCreator(pageID, SecurityUtil.getPrincipal());
        if (page == null) {
            logger.error("Page {} is not found.", pageID);
            action.getViolation().add(new ViolationDTO("PAGE_ID", "PAGE_ID", 1, "PAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Stays empty when the page names no template, so pageMakeup then receives "" as the
        // template content.
        String templateContent = "";
        if (StringUtils.hasLength(page.getTemplateID())) {
            logger.debug("Load template {} in page.", page.getTemplateID(), page.getName());
            // A template ID that does not resolve is a hard error (TEMPLATE_NOT_FOUND), not a
            // fallback to no template.
            DesignTemplate template = templateBO.load(page.getTemplateID());
            if (template == null) {
                logger.error("The template {} of page {} is not found.", page.getTemplateID(), page.getName());
                action.getViolation().add(new ViolationDTO("TEMPLATEID", "TEMPLATEID", 1, "TEMPLATE_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }

            templateContent = template.getContent();
        }
        String pageContent = DesignPageUtil.pageMakeup(page, templateContent);
        logger.debug("Page content {}", pageContent);
        // A null or empty merge result is rejected before anything is created.
        if (!StringUtils.hasLength(pageContent)) {
            logger.error("The page content is invalidate.");
            action.getViolation().add(new ViolationDTO("CONTENT", "CONTENT", 1, "CONTENT_FAIL"));
            throw new WebOSBOException("Bad request!");
        }

        //发布TEMPLATE_PAGE
        TWPDataModel model = action.getModel(TWPDataModel.class);
        model.setTemplate(pageContent);
        // A name or module already sent with the request is kept. Only blanks are filled: the name
        // from the page, the module with the fixed "_##".
        if (!StringUtils.hasLength(model.getName())) model.setName(page.getName());
        if (!StringUtils.hasLength(model.getModule())) model.setModule("_##");
        // pagecreate builds its own model from the request parameters
        action.getRequestParams().put("template", model.getTemplate());
        action.getRequestParams().put("name", model.getName());
        action.getRequestParams().put("module", model.getModule());

        // This must run after the request parameters above are set. Its result is cast to PageDTO
        // and returned unchanged.
        PageDTO dto = (PageDTO)action.serviceExecute("pagecreate");

        return new ObjectWebDataservice(dto);
    }
}
