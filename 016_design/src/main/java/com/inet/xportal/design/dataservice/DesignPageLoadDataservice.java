/*
 * Loads one design page by the page parameter, looked up together with the current principal, and
 * returns it wrapped in an ObjectWebDataservice. It changes nothing. An empty id and a null lookup
 * result each add a PAGE_ID ViolationDTO to the action, log an error and throw WebOSBOException.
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
 * Load design page.
 * 
 *
 */
@Named("designpageload")
@XPortalDataService(roles = "$firm_designer", description = "Page design service")
@XPortalPageRequest(uri = "design/page/load", inherit = true, result = "json-xstream")
public class DesignPageLoadDataservice extends DataServiceMarker {
	
	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DesignPageLoadDataservice.class);

	/**
	 * Dao for DesignPage
	 */
	@Inject
	private DesignPageBO pageBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
		throws WebOSBOException {
		String uuid = XParamUtils.getString("page", params);
		// Shiro's hasLength treats null and an empty string alike, so both give PAGE_ID_MISSED
		// without calling DesignPageBO.
		if (!StringUtils.hasLength(uuid)) {
		    logger.error("Page ID is required.");
            action.getViolation().add(new ViolationDTO("PAGE_ID", "PAGE_ID", 1, "PAGE_ID_MISSED"));
		    throw new WebOSBOException("Bad request!");
		}
		// The lookup takes the principal as well as the id, and any null result gives the same
		// PAGE_NOT_FOUND code, whatever the reason for it.
		DesignPage page = pageBO.loadByCreator(uuid, SecurityUtil.getPrincipal());
		if (page == null) {
		    logger.error("Page {} is not found.", uuid);
		    action.getViolation().add(new ViolationDTO("PAGE_ID", "PAGE_ID", 1, "PAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
		}
		// Only a page that passed both checks gets here, so this response never wraps null.
		return new ObjectWebDataservice(page);
	}
}
