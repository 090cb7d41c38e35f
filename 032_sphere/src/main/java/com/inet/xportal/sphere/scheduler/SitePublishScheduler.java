/*
 * Makes the site for a given theme name the published default site, creating it first if none
 * exists. Each step runs a named data service through a new AbstractBaseAction: create if needed,
 * optionally unpublish every other published site, publish if not yet published, then mark as
 * default. A missing parameter, or a creation that yields no site or no UUID, ends the job early.
 * Failures in the later steps are logged as warnings, and the remaining steps still run.
 */
package com.inet.xportal.sphere.scheduler;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.scheduler.SchedulerBizBase;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ScheduleParam;
import com.inet.xportal.web.annotation.XPortalCronExpression;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The declared params give the theme name "---" and main-path support "true" as their values.
 */
@Named(value = "SitePublishScheduler")
@XPortalCronExpression(
		 expression	= "-1",
		 params	= {@ScheduleParam(name=SitePublishScheduler.THEME_NAME, value="---"),
					@ScheduleParam(name=SitePublishScheduler.MAIN_PATH_SUPPORTED, value="true")}
	)
public class SitePublishScheduler extends SchedulerBizBase {
	private final static Logger logger = LoggerFactory.getLogger(SitePublishScheduler.class);
	public final static String THEME_NAME =		"themeName";
	// The key string is spelled "mainPathSuported", and parameters must use that exact spelling to
	// be read.
	public final static String MAIN_PATH_SUPPORTED=	"mainPathSuported";
	@Inject
	private CMSSiteBO	cmsSiteBO;
	
	/*
	 * To publish a site with default flag. Create one if not existed.
	 * */
	protected void biz(JSONObject param){
		// A null parameter object, or one with no theme name, makes the run a no-op.
		if(param == null)
			return ;

		if(!param.has(THEME_NAME))
			return ;
	
		String				themeName = param.getString(THEME_NAME);
		CMSSite				site = cmsSiteBO.loadByName(themeName);
		AbstractBaseAction	action	= null;

		
		if(site == null){
			logger.debug("Site {} is creating...", themeName);

			try{
				action = new AbstractBaseAction();
				// The system email from the configuration is passed as the creator of the new
				// site.
				action.getRequestParams().put("creator", ConfigureLoader.INSTANCE.ini().getSystemEmail());
				action.getRequestParams().put(THEME_NAME, themeName);
				site = (CMSSite)action.serviceExecute("cmsdesignsitecreate", false);
			}catch(Throwable ex){
				logger.warn("Site {} is created fail.", themeName, ex);
			}
			
			// Stops when creation threw or returned a site without a UUID, because every later
			// service needs the site UUID.
			if(site == null || !StringUtils.hasLength(site.getUuid())){
				logger.warn("Site {} is not created.", themeName);
				return;
			}
		}
		
		// Runs only when the flag is present and reads as true.
		if(param.has(MAIN_PATH_SUPPORTED) && XParamUtils.getBoolean(param.get(MAIN_PATH_SUPPORTED))){
			SearchDTO	searchDTO = cmsSiteBO.query(StatusType.PUBLISHED);
			
			if(searchDTO != null && searchDTO.getTotal()  > 0){
				for(CMSSite item : (List<CMSSite>)searchDTO.getItems()){
					// The target site is skipped by UUID comparison; a published site with a null
					// UUID is always unpublished.
					if(item.getUuid() != null && item.getUuid().equals(site.getUuid()))
						continue;
					logger.debug("Unpublished {} site.", item.getName());

					try{
						action = new AbstractBaseAction();
						action.getRequestParams().put("site", item.getUuid());
			            action.serviceExecute("cmsdesignsiteunpublish", false);
					}catch(Throwable ex){
						logger.warn("Site {} is not unpublished.", item.getName(), ex);
					}
				}
			}
		}
		
		// A single action carries the "site" parameter for both the publish and the default
		// services.
		action = new AbstractBaseAction();
		action.getRequestParams().put("site", site.getUuid());
		
		// The status is compared case-sensitively with "PUBLISHED", and any other value triggers
		// publishing.
		if(!StatusType.PUBLISHED.name().equals(site.getStatus())){
			logger.debug("Published {} site.", site.getName());

			try{
				action.serviceExecute("cmsdesignsitepublish", false);
			}catch(Throwable ex){
				logger.warn("Site {} is not published.", site.getName(), ex);
			}
		}

		logger.debug("Mark {} site as default.", site.getName());

		try{
			// The site is marked as default even if publishing just failed.
			action.serviceExecute("cmsdesignsitedefault", false);
		}catch(Throwable ex){
			logger.warn("Site {} is not marked as default.", site.getName(), ex);
		}
	}
}
