/*
 * Serves an RSS feed for one CMS firm. The entry `service` first checks that the subclass gives a
 * service name, then resolves the firm from the request prefix and rejects the request when either
 * is missing. With a firm, it builds a `SyndFeed` of the configured type and fills the feed's
 * channel fields from the firm's `SystemConfig`, falling back to `rss.properties`. The publish
 * date is set to now, and the entries come from the subclass's `renderEntries`. Subclasses supply
 * only `getServiceName` and `renderEntries`; both `service` overloads are final, so this pipeline
 * cannot be reordered.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.bo.CMSAuthContextBO;
import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.bo.SystemConfigBO;
import com.inet.xportal.cms.web.model.SystemConfig;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.AbstractRSSAction;
import com.inet.xportal.web.bf.PropertiesReaderBF;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.dataservice.AbstractRSSDataservice;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;

import org.apache.shiro.authz.UnauthenticatedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//THis data-service is base class of CMS RSS
public abstract class CMSFeedAbstraction extends AbstractRSSDataservice {
	final protected static Logger logger = LoggerFactory.getLogger(CMSFeedAbstraction.class);

	/**
	 * Resolves the firm prefix, the `CMSFirm` itself and the request language for every step
	 * below.
	 */
	@Inject
	private CMSAuthContextBO cmsAuthBO;
	@Inject
	private PropertiesReaderBF propertiesBO;
	@Inject
	private SystemConfigBO systemBO;
	@Inject
	protected CMSItemBO itemBO;
	
	final protected String getCMSPrefix(AbstractBaseAction action){
		return this.cmsAuthBO.getCMSPrefix(action);
	}
	final protected String getCMSPrefix(CMSFirm firm){
		return this.cmsAuthBO.getCMSPrefix(firm);
	}
	/**
	 * The name check runs before the firm lookup, so a subclass with an empty name gets a bad
	 * request even when the caller could otherwise be admitted.
	 */
	@Override
	final protected WebDataService service(AbstractBaseAction action, Map<String, Object> originParams)
			throws WebOSBOException {
		// Null and zero-length names both fail here; the violation is recorded on the action
		// before throwing, so the response can report `RSS_SERVICE_MISSED`.
		if(!StringUtils.hasLength(getServiceName())){
			logger.error("Rss service name is not empty!");
			action.getViolation().add(new ViolationDTO("RSS_SERVICE","RSS_SERVICE", 1, "RSS_SERVICE_MISSED"));
			throw new WebOSBOException("Bad Request!");
		}
		//find the CMS firm
		String site = this.getCMSPrefix(action);
		logger.debug("CMS Firm prefix: {}",site);
		// A null firm means the prefix did not resolve for this request and parameters; this
		// throws Shiro's unchecked `UnauthenticatedException` rather than `WebOSBOException`.
		CMSFirm firm = this.cmsAuthBO.loadCMSFirm(site, action, originParams);
		if(firm == null){
			logger.error("User request is not validate with {} prefix.", site);
			action.getViolation().add(new ViolationDTO("ACCESS_RESTRICTED","ACCESS_RESTRICTED", 1, "ACCESS_RESTRICTED"));
			throw new UnauthenticatedException("Access denied!");
		}
		// The action must be an `AbstractRSSAction` at runtime, otherwise this cast throws
		// `ClassCastException`.
		return this.service(firm, (AbstractRSSAction)action, originParams);
	}
	
	final protected String getLanguage(AbstractBaseAction action, Map<String, Object> originParams){
		return cmsAuthBO.getLanguage(action, originParams);
	}
	/**
	 * Returns the feed entries for the resolved firm; the list is set on the feed as returned.
	 */
	abstract protected List<SyndEntry> renderEntries(CMSFirm firm, AbstractRSSAction action, Map<String, Object> originParams);
	/**
	 * 
	 * @param firm - CMS Firm in context
	 */
	final protected WebDataService service(CMSFirm firm, AbstractRSSAction action, Map<String, Object> originParams) throws WebOSBOException{
		// The firm brief is passed both as the second and as the last argument, and the domain
		// path comes from the shared web context cache.
		SyndFeed feed = this.createFeed(getType(), firm.getBrief(),  WebContext.INSTANCE.cache().getDomainPath(), firm.getBrief());
		feed.setFeedType(this.getType());
		Properties properties = this.propertiesBO.getProperty("rss.properties");
		// The config is looked up by firm prefix and may be null; each getter below handles null
		// by using the properties file.
		SystemConfig config = this.systemBO.loadByFirm(this.getCMSPrefix(firm));
		feed.setTitle(this.getTitle(config, properties));
		feed.setLink(this.getLink(config, properties));
		feed.setDescription(this.getDescription(config, properties));
		feed.setCopyright(this.getCopyright(config, properties));
		// The feed date is the time of this request, not the date of any entry.
		feed.setPublishedDate(new Date());
		
		//rendering entries
		feed.setEntries(this.renderEntries(firm, action, originParams));
		
		return new ObjectWebDataservice(feed);
	}
	/**
	 * Must return a non-empty name, or `service` rejects every request.
	 */
	abstract protected String getServiceName();
	
	//--------------------------------- Properties ---------------------------------------------------------------
	private String getType(){
		return this.itemBO.getConfigure().getFeedType();
	}
	/**
	 * A config value wins only when it has length, so an empty `rssTitle` falls back to
	 * `feed.title`. For example, a null config with `feed.title` set to `News` yields `News`. If
	 * the key is absent, `Properties.getProperty` returns null.
	 */
	private String getTitle(SystemConfig config, Properties properties){
		if(config != null && StringUtils.hasLength(config.getRssTitle())){
			return config.getRssTitle();
		}
		return properties.getProperty("feed.title");
	}
	/**
	 * Same rule as `getTitle`: the config link when non-empty, else `feed.link`.
	 */
	private String getLink(SystemConfig config, Properties properties){
		if(config != null && StringUtils.hasLength(config.getRssLink())){
			return config.getRssLink();
		}
		return properties.getProperty("feed.link");
	}
	/**
	 * Same rule as `getTitle`: the config description when non-empty, else `feed.description`.
	 */
	private String getDescription(SystemConfig config, Properties properties){
		if(config != null && StringUtils.hasLength(config.getRssDescription())){
			return config.getRssDescription();
		}
		return properties.getProperty("feed.description");
	}
	private String getCopyright(SystemConfig config, Properties properties){
		if(config != null && StringUtils.hasLength(config.getRssCopyright())){
			return config.getRssCopyright();
		}
		return properties.getProperty("feed.copyright");
	}
}
