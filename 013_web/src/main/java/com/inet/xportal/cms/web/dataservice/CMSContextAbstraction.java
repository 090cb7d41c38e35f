/*
 * Base for CMS data services that need the caller's firm. The final two-argument service resolves
 * the CMS prefix from the action, loads the firm for that prefix and passes it to the subclass's
 * three-argument service. The firm is kept on the HTTP request so that later lookups in the same
 * request reuse it, and the request is refused before any subclass code runs when no firm is
 * found. Helpers cover cache access, prefix, author alias, language and theme lookup, and category
 * filter parsing.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSAuthContextBO;
import com.inet.xportal.cms.web.bo.CMSAuthorAliasBO;
import com.inet.xportal.cms.web.data.CMSAnalyticsDTO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.provider.PrefixMemberRole;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CMS Data Service Abstract class
 *
 */
public abstract class CMSContextAbstraction extends DataServiceMarker implements PrefixMemberRole {

	protected static final Logger logger = LoggerFactory.getLogger(CMSContextAbstraction.class);

	@Inject
	protected CMSAuthContextBO cmsAuthBO;
	@Inject
	private CMSAuthorAliasBO aliasBO;

	/**
	 * Fill the category filter from the "categories" or "category" request parameter.
	 * 
	 * @param dto
	 * @param req
	 */
	protected void categoryBuilder(final CMSAnalyticsDTO dto, final Map<String, Object> req) {
		// The categories parameter takes priority over category, and the value is split on commas
		// without trimming, so "news,sport" gives [news, sport] while "news, sport" gives [news, "
		// sport"]. When both are empty, the DTO's categories are left as they were.
		String cat = XParamUtils.getString("categories", req);
		if (!StringUtils.hasLength(cat)) {
			cat = XParamUtils.getString("category", req);
		}
		if (StringUtils.hasLength(cat)) {
			dto.setCategories(Arrays.asList(cat.split(",")));
		}

	}

	/**
	 * Get CMS cache data.
	 * 
	 * @param uuid
	 * @return
	 */
	protected final String getCache(final String uuid) {
		// Returns an empty string when the uuid is not cached.
		String str = "";
		if (WebContentManager.INSTANCE.cache().contains(uuid)) {
			str = WebContentManager.INSTANCE.cache().getItem(uuid);
		}
		return str;
	}

	/**
	 * Set CMS cache data.
	 * 
	 * @param uuid
	 * @param value
	 */
	protected final void setCache(final String uuid, final String value) {
		// A null or empty uuid or value is ignored, so blank content is never written to the
		// cache.
		if (StringUtils.hasLength(uuid) && StringUtils.hasLength(value)) {
			WebContentManager.INSTANCE.cache().setItem(uuid, value);
		}
	}

	/**
	 * Get CMS site model.
	 * 
	 * @return
	 */
	protected final SiteDataModel getSiteModel() {
		return WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
	}

	/**
	 * Get CMS site prefix.
	 * 
	 * @param action
	 * @return
	 */
	protected String getCMSPrefix(final AbstractBaseAction action) {
		return cmsAuthBO.getCMSPrefix(action);
	}

	/**
	 * Get CMS site prefix.
	 * 
	 * @param firm
	 * @return
	 */
	protected String getCMSPrefix(final CMSFirm firm) {
		return cmsAuthBO.getCMSPrefix(firm);
	}

	/**
	 * Get a CMS author alias.
	 * 
	 * @param firm
	 * @param id
	 * @return
	 */
	protected final String authorAlias(final CMSFirm firm, String id) {
		return aliasBO.loadAlias(getCMSPrefix(firm), id);
	}

	/**
	 * Find the firm's service DTO for the given application.
	 * 
	 * @param firm
	 * @param application
	 * @return
	 */
	protected final ServiceDTO serviceDTO(final CMSFirm firm, final String application) {
		// Matching uses List.indexOf with a probe that has only the application set, so it depends
		// on how ServiceDTO.equals compares. It returns null for a null firm, for a firm without
		// applications and when nothing matches.
		if (firm != null && !CollectionUtils.isEmpty(firm.getApplication())) {
			ServiceDTO dto = new ServiceDTO();
			dto.setApplication(application);
			int pos = firm.getApplication().indexOf(dto);
			if (pos >= 0) {
				return firm.getApplication().get(pos);
			}
		}
		return null;
	}

	protected CMSMemberBO cmsMemberBO() {
		return cmsAuthBO.getCMSMemberBO();
	}

	/**
	 * Return CMS firm bussiness object.
	 * 
	 * @return
	 */
	protected CMSFirmBO getCMSFirmBO() {
		return cmsAuthBO.getCMSFirmBO();
	}

	/**
	 * Load CMS firm data by CMS context data.
	 * 
	 * @param pre
	 * @param action
	 * @param req
	 * @return
	 * @throws WebOSBOException
	 */
	protected CMSFirm loadCMSFirm(final String pre, final AbstractBaseAction action, final Map<String, Object> req)
			throws WebOSBOException {
		// The firm is cached in the __cmsfirm request attribute, and once set it is reused for the
		// rest of the request whatever prefix is passed.
		CMSFirm firm = (CMSFirm) action.getHttpServletRequest().getAttribute("__cmsfirm");
		if (firm == null) {
			firm = cmsAuthBO.loadCMSFirm(pre, action, req);
			if (firm != null) {
				action.getHttpServletRequest().setAttribute("__cmsfirm", firm);
			}
		}
		// With no firm, an ACCESS_RESTRICTED violation is recorded on the action and Shiro's
		// UnauthenticatedException aborts the request.
		if (firm == null) {
			logger.error("User request is not validate with {} prefix.", pre);
			action.getViolation().add(new ViolationDTO("ACCESS_RESTRICTED", "ACCESS_RESTRICTED", 1,
					"ACCESS_RESTRICTED"));
			throw new UnauthenticatedException("Access denied!");
		}
		// The firm's service entry for the action's application goes on the value stack as
		// cmsfeature, but only when one exists.
		ServiceDTO serviceDTO = getServiceDTO(firm, action);
		if (serviceDTO != null) {
			action.getValueStack().set("cmsfeature", serviceDTO);
		}
		return firm;
	}

	protected final ServiceDTO getServiceDTO(final CMSFirm firm, final AbstractBaseAction action) {
		return firm.serviceDTO(action.getApplication());
	}

	/**
	 * Called only from the final service below after loadCMSFirm has returned, so firm is never
	 * null here.
	 */
	protected abstract WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> req)
			throws WebOSBOException;

	/**
	 * Final, so every subclass passes through prefix resolution and the firm check before its own
	 * logic runs.
	 */
	@Override
	protected final WebDataService service(final AbstractBaseAction action, final Map<String, Object> req)
			throws WebOSBOException {
		String prefix = getCMSPrefix(action);
		logger.debug("prefix: {} by {} service.", prefix, getName());
		return service(loadCMSFirm(prefix, action, req), action, req);
	}

	/**
	 * Get current language.
	 * 
	 * @param action
	 * @param req
	 * @return
	 */
	protected final String getLanguage(final AbstractBaseAction action, final Map<String, Object> req) {
		return cmsAuthBO.getLanguage(action, req);
	}

	/**
	 * Get theme for current page.
	 * 
	 * @param firm
	 * @param req
	 * @return
	 */
	protected final String getTheme(final CMSFirm firm, final Map<String, Object> req) {
		// Probes the firm's applications with a ServiceDTO whose application and otherapp are both
		// the deployed application. It returns an empty string for a null firm, a firm with no
		// applications or no match, and otherwise the matched entry's theme.
		final String theme = "";
		if (firm != null) {
			ServiceDTO dto = new ServiceDTO();
			String app = CMSDeployUtil.application();
			dto.setApplication(app);
			dto.setOtherapp(app);
			logger.debug("looking theme for app {} & firm {}", app, firm.getUuid());
			if (!CollectionUtils.isEmpty(firm.getApplication())) {
				logger.debug("prefix {} has {} application(s)", firm.getPrefix(), firm.getApplication().size());
				int pos = firm.getApplication().indexOf(dto);
				String thm = pos >= 0 ? firm.getApplication().get(pos).getTheme() : "";
				logger.debug("found theme {} at position {}", thm, pos);
				return thm;
			}
		}
		return theme;
	}
}
