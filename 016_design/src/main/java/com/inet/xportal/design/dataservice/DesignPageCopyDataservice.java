/*
 * Copies a design page under a new name. The source is loaded by the page parameter together with
 * the current principal. The same object then has its uuid cleared, its creator set to the
 * principal and its name replaced, and it is stored through DesignPageBO's add, whose returned id
 * becomes its uuid. Each failed step records a ViolationDTO on the action, logs an error and
 * throws WebOSBOException.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copy design.
 * 
 *
 */
@Named("designpagecopy")
@XPortalDataService(roles = "$firm_designer", description = "Page design service")
@XPortalPageRequest(uri = "design/page/copy", inherit = true, transaction = true, 
	xssLevel = -1, result = "json-xstream")
public class DesignPageCopyDataservice extends DataServiceMarker {

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DesignPageCopyDataservice.class);

	/**
	 * Dao for DesignPage
	 */
	@Inject
	private DesignPageBO pageBO;
	
	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
		throws WebOSBOException {
		String pageId = XParamUtils.getString("page", params, "");
		// The lookup is given the current principal as well as the id; a null result is reported
		// as PAGE_NOT_FOUND under the PAGE field.
		DesignPage page = pageBO.loadByCreator(pageId, SecurityUtil.getPrincipal());
		if (page == null) {
			logger.error("Page ID {} is not found.", pageId);
			action.getViolation().add(new ViolationDTO("PAGE", "PAGE", 1, "PAGE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		/* The new name is required. */
		String name = XParamUtils.getString("name", params, "");
		// The name is checked only after the source page loads, so a missing page is reported
		// first, even when the name is also missing.
		if (!StringUtils.hasLength(name)) {
			logger.error("Name {} is not null.", name);
			action.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_IS_REQUIRED"));
			throw new WebOSBOException("Bad request!");
		}
		// The loaded object itself becomes the copy; clearing its uuid before add means add is not
		// handed the source page's id.
		page.setUuid("");
		page.setCreator(SecurityUtil.getPrincipal());
		page.setName(name);
		// existsByName is checked with the new name and the principal set just above, so it must
		// follow those setters; a clash gives PAGE_NAME_EXISTS.
		if (pageBO.existsByName(page.getName(), page.getCreator())) {
			logger.error("Page name {} is exists.", page.getName());
			action.getViolation().add(new ViolationDTO("PAGE", "PAGE_NAME", 1, "PAGE_NAME_EXISTS"));
			throw new WebOSBOException("Bad request!");
		}
        page.setUuid(pageBO.add(page));
		return new ObjectWebDataservice(page);
	}
}
