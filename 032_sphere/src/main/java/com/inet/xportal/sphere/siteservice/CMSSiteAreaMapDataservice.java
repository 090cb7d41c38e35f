/*
 * Saves which published plugin fills each theme area of a site, then refreshes rendering when the
 * site is live. For each area the theme declares, the old mapping is cleared and the plugin named
 * by the request parameter of that area name is set if it is published. After the site is saved, a
 * published site is marked as default again when it is the index default, and a cluster message is
 * broadcast. The same broadcast logic then runs locally: every site's pages are recompiled against
 * this CMS site, and messages are reloaded.
 */
package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSThemeDeployHandler;
import com.inet.xportal.sphere.message.CMSItemMessage;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MessageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsdesignsiteareamap")
@XPortalDataService(description="CMS Design service", roles="$firm_designer")
@XPortalPageRequest(uri="cmsdesign/site/areamap", result="json-xstream", transaction=true)
public class CMSSiteAreaMapDataservice extends DataServiceMarker implements BroadcastInvoke {
	private final static Logger logger = LoggerFactory.getLogger(CMSSiteAreaMapDataservice.class);
	@Inject
	private CMSTemplateBO templateBO;
	@Inject
	private CMSPackageBO packageBO;
	@Inject
	private CMSSiteBO	siteBO;
	@Inject
	private CMSThemeDeployHandler themeDeploy;
	/**
	 * Starts as true, and the service sets it to false before its local broadcast; broadcast
	 * passes the current value to the WebContext, so after one published update this instance
	 * keeps passing false.
	 */
	private boolean					injectAction = true;
	
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException{
		String	siteID = XParamUtils.getString("site", params);
		if(!StringUtils.hasLength(siteID)){
			logger.error("The site ID is required.");
	    	action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
	    	throw new WebOSBOException("Bad request!");			
		}
		
		CMSSite	site = siteBO.load(siteID);
		if(site == null){
			logger.error("The site ID {} is not found.", siteID);
	    	action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_NOT_MISSED"));
	    	throw new WebOSBOException("Bad request!");
		}
		
		String pluginID;
		// Each declared area is cleared first, so an area whose parameter is blank, or whose
		// plugin is unknown or unpublished, ends up unmapped; for example, with areas header and
		// footer and only header=menu published, the map becomes {header: menu}.
		for(String name : templateBO.queryAreas(site.getThemeName())){
			site.getCustomArea().remove(name);
			pluginID = XParamUtils.getString(name, params);
			logger.debug("Plugin {} is mapped with {} area", pluginID, name);
			if(StringUtils.hasLength(pluginID)){
				CMSPackage plugin = packageBO.loadPluginByName(pluginID);
				logger.debug("Plugin {} is found : {}", pluginID, plugin);
				
				// Here the status check ignores case, and the plugin's own name is stored rather
				// than the parameter value.
				if(plugin != null && StatusType.PUBLISHED.name().equalsIgnoreCase(plugin.getStatus()))
					site.getCustomArea().put(name, plugin.getName());
			}
		}

		// The site is saved before the broadcast so that the reload by ID inside broadcast sees
		// the new area map.
		siteBO.update(siteID, site);
		
		if(StatusType.PUBLISHED.name().equalsIgnoreCase(site.getStatus())){
			// The default service runs again only for the index default site.
			if(site.isIndexDefault())
				action.serviceExecute("cmsdesignsitedefault", false);
			
			CMSItemMessage	itemMessage = new CMSItemMessage(siteID);
			
			// Other cluster members receive the site ID; the local run follows immediately
			// afterwards.
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("cmsdesignsiteareamap", CMSSiteAreaMapDataservice.class, itemMessage));
			injectAction = false;
			broadcast(itemMessage);
			// Sets the refresh flag on the action once the update has been broadcast.
			action.setRefreshAction(true);
		}
		
		return new ObjectWebDataservice(site);
	}

	@Override
	public void broadcast(Object obj) {
		CMSSite site;
		SiteDataModel	siteDM;
		if(obj instanceof CMSItemMessage){
			// The site is reloaded by the message's ID, so broadcast works the same with a message
			// that came from another node.
			site = siteBO.load(((CMSItemMessage)obj).getItemID());
			SearchDTO	searchDTO = WebContext.INSTANCE.cache().getBean(SiteBO.class).query();
			
			// Nothing is recompiled or reloaded when the site is missing or no sites exist.
			if(searchDTO != null && searchDTO.getTotal()  > 0 && site != null){
				for(SiteDataModel item : (List<SiteDataModel>)searchDTO.getItems()){
					siteDM = item;
					// Recompiles the pages of each web site in the list for this CMS site's UUID.
					themeDeploy.pagecompile(siteDM.getUuid(), site.getUuid());
				}
				MessageUtil.reload();
				WebContext.INSTANCE.cache().setInjectAction(injectAction);
			}
		}
	}
}
