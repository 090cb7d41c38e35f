/*
 * Base class for services that act on one design page named by the "page" parameter. The final
 * service method validates the ID and loads the page by ID alone. It rejects a page with null
 * content unless the page is named "BLANK", and only then calls the abstract three-argument
 * service that subclasses implement. Subclasses therefore always receive a loaded page and cannot
 * bypass these checks.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 模板界面制作抽象类
 */
public abstract class DesignUIPublishAbstraction extends DataServiceMarker
{
    /**
     * Protected and static, so every subclass logs under this base class's name.
     */
    protected static final Logger logger = LoggerFactory.getLogger(DesignUIPublishAbstraction.class);
    @Inject
    private DesignPageBO designBO;

    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        String pageID = XParamUtils.getString("page", context);
        if (!StringUtils.hasLength(pageID)) {
            logger.error("Page uuid is required");
            action.getViolation().add(new ViolationDTO("PAGEID", "PAGEID", 1, "PAGEID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        DesignPage page = designBO.load(pageID);
        if (page == null) {
            logger.error("Page {} is not found.", pageID);
            action.getViolation().add(new ViolationDTO("PAGEID", "PAGEID", 1, "PAGEID_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // A page named "BLANK" may have null content; every other page must have content.
        if (page.getContent() == null && !"BLANK".equals(page.getName())) {
            logger.error("Page content {} is null.", pageID);
            action.getViolation().add(new ViolationDTO("PAGEID", "PAGEID", 1, "PAGE_CONTENT_IS_NULL"));
            throw new WebOSBOException("Bad request!");
        }

        return service(page, action, context);
    }

    /**
     * Called only after the checks above pass, so page is never null here.
     */
    protected abstract WebDataService service(DesignPage page, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException;
}
