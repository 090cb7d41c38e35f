/*
 * Resolves the organization for an application prefix by trying three sources in turn. First comes
 * the inherited lookup. If that yields no organ id, the prefix is looked up as a CMS firm, and the
 * firm owner's organization is fetched from the management proxy with the current site. If no firm
 * exists but the prefix is a published site, the lookup uses the current web context instead. Only
 * an owner's default organization is written into the shared organization cache.
 */
package com.inet.xportal.cms.web.provider;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.plugin.dataservice.FirmServiceContext;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.OrganizationDTO;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSFirmServiceContext extends FirmServiceContext {
	
	protected final static Logger logger = LoggerFactory.getLogger(CMSFirmServiceContext.class);
	
	@Override
	public OrganizationDTO organization(String application, String organId) {
		OrganizationDTO dto = super.organization(application, organId);
		// An inherited result counts only when it carries a non-empty organ id; a DTO without one
		// falls through to the firm lookup.
		if (dto != null && StringUtils.hasLength(dto.getOrganId()))
			return dto;
		
		// The firm's owner, not the prefix, is the key sent to the management proxy.
		CMSFirm firm = WebContext.INSTANCE.cache().getBean(CMSFirmBO.class).loadByPrefix(application);
		logger.debug("CMSFirmServiceContext {} is loaded {}", application, firm);
		if (firm != null){
			SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
			try {
				// With an organId, that specific organization of the owner is requested; with a
				// null or empty one, the owner's default organization is requested.
				FirmInformation firmInfo = StringUtils.hasLength(organId) ? FirmServiceUtil.proxyMngm().organization(site, firm.getOwner(), organId)
						: FirmServiceUtil.proxyMngm().organization(site, firm.getOwner());
				logger.debug("Load organization {} from management {}",firm.getOwner(), firmInfo);
				if (firmInfo != null && StringUtils.hasLength(firmInfo.getOrganId())) {
					OrganizationDTO organizationDTO = FirmServiceUtil.organizationDTO(firmInfo);
					// Only the default lookup is cached under the application key, so a request
					// for a specific organId never replaces the cached default.
					if (!StringUtils.hasLength(organId))
						OrganizationManager.INSTANCE.organization().setItem(application, organizationDTO);
					
					logger.debug("CMSFirmServiceContext {} found organization.",application);
					return organizationDTO;
				}
				// A firm exists but management gave nothing usable, so null is returned here and
				// the published-site branch is not tried.
				return null;
			} catch (Throwable e) {
				logger.warn("Organization {} load fail.", firm.getOwner(), e);
			}
		} else if (SitePublishManager.INSTANCE.sites().contains(application)) {
			logger.debug("SitePublishManager site is requested!");
			if (CMSDeployUtil.marketplace()) 
				return OrganizationManager.INSTANCE.getOrganItem(WebContext.INSTANCE.cache().getWebContext());
			else 
				return super.organization(WebContext.INSTANCE.cache().getWebContext(), organId);
		}
		logger.debug("There is no organization of {} prefix.", application);
		return null;
	}

}
