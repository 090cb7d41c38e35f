package com.inet.xportal.sphere.pageservice;

import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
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
 * Base dataservice for design service of a page
 *
 */
public abstract class PageDesignAbstraction extends DataServiceMarker
{
	/**
	 * The {@link Logger}
	 */
	protected static final Logger logger = LoggerFactory.getLogger(PageDesignAbstraction.class);
	
	/**
	 * The {@link CMSPageBO}
	 */
	@Inject
	protected CMSPageBO pageBO;
	
	/**
	 * The {@link CMSSiteBO}
	 */
	@Inject
	protected CMSSiteBO siteBO;
	
	/**
	 * (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		// Checks run in a fixed order: missing ID, then unknown site, then published site. Each
		// failure adds a violation to the action and throws, so biz never runs.
		final String siteID = XParamUtils.getString("site", requestParams);
		
		// Assigned inside the else-if condition, so the site is loaded once and is available to
		// the later branches.
		final CMSSite site;
		// hasLength rejects both null and "", so an empty parameter reports SITE_ID_MISSED without
		// a lookup.
		if (!StringUtils.hasLength(siteID))
		{
			logger.error("The site ID is required.");
			action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		else if ((site = siteBO.load(siteID)) == null)
		{
			logger.error("The site {} is not found.", siteID);
			action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		else if (StatusType.PUBLISHED.name().equalsIgnoreCase(site.getStatus()))
		{
			// Only unpublished sites reach biz. The status is matched against the enum name
			// ignoring case, so "published" is rejected too.
			logger.error("The site content was published.", siteID);
			action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_PUBLISHED"));
			throw new WebOSBOException("Bad request!");
		}
		else
			return biz(site, loadPage(site, action, requestParams), action, requestParams);
	}
	
	/**
	 * Load the page of the site from the request parameters
	 * 
	 * @param site the {@link CMSSite}
	 * @param action the {@link AbstractBaseAction}
	 * @param requestParams the request parameters
	 * 
	 * @return the {@link CMSPage}
	 *
	 * @throws WebOSBOException If something wrong
	 */
	protected CMSPage loadPage(CMSSite site, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		// The page is looked up by the site's UUID together with the page ID. Subclasses may
		// override this method; the creation service does, and biz then receives null.
		final String pageID = XParamUtils.getString("page", requestParams);
		final CMSPage page;
		if (!StringUtils.hasLength(pageID))
		{
			logger.error("The page ID is required.");
			action.getViolation().add(new ViolationDTO("PAGE_ID", "PAGE_ID", 1, "PAGE_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		else if ((page = pageBO.loadBySite(site.getUuid(), pageID)) == null)
		{
			logger.error("The page {} is not found.", pageID);
			action.getViolation().add(new ViolationDTO("PAGE_ID", "PAGE_ID", 1, "PAGE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// This is never null on this path, because both failing cases throw above.
		return page;
	}
	
	/**
	 * The business logic
	 * 
	 * @param site the {@link CMSSite}
	 * @param page the {@link CMSPage}
	 * @param action the {@link AbstractBaseAction}
	 * @param requestParams the request parameters
	 * 
	 * @return the {@link WebDataService}
	 *
	 * @throws WebOSBOException If something wrong
	 */
	protected abstract WebDataService biz(CMSSite site, CMSPage page, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException;
}
