/*
 * Builds and deploys a page for every class carrying XPortalPageRequest, and only in a web
 * environment. The annotation's settings fill a PageContext, and a PageParserContext is keyed by a
 * UUID derived from module and uri. The parser context also gathers the page's redirects and the
 * data services that resolve. An action class just records itself as the page action. A data
 * service class also contributes its roles, description and function. The page is rendered through
 * the site's page handler, optionally from a widget's web file. The page may also be published as
 * a discovery service.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.annotation.XPortalRedirect;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.template.PageContext;
import com.inet.xportal.web.template.PageParserContext;
import com.inet.xportal.web.util.StringUUID;
import com.opensymphony.xwork2.ActionSupport;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents web page.
 * <p>
 * Page is associated with {@link PageContext} and define as model info.
 *
 */
@XPortalAnnotationScanner(annotations = {"com.inet.xportal.web.annotation.XPortalPageRequest"}, order = 40, afterCreated = true)
public class PageScannerImpl extends AnnotationScanner {

    protected static final Logger LOG = LoggerFactory.getLogger(PageScannerImpl.class);
    
    /**
     * Process each page, including the data services attached to it.
     *
     * @param className Class name
     */
    @Override
    public void analysis(String className) {

        if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment()) {
            return;
        }

        Class<?> clazz = ClassUtils.forName(className);

        if (clazz.isAnnotationPresent(XPortalPageRequest.class)) {

            LOG.debug("Page {} analysis starting..", className);

            final XPortalPageRequest annotation = clazz.getAnnotation(XPortalPageRequest.class);

            // All scanned pages belong to the default site, which is also where widgets are looked
            // up.
            SiteDTO site = SiteManager.INSTANCE.defaultSite();

            PageContext pageModel = new PageContext();
            LOG.debug("URI of this page is {} ", annotation.uri());

            pageModel.setUri(annotation.uri());
            pageModel.setPattern(annotation.pattern());
            
            // The page name is the uri itself, so the name passed to the parser context is the
            // annotation uri.
            pageModel.setName(annotation.uri());
            pageModel.setXssLevel(annotation.xssLevel());
            pageModel.setSecure(annotation.secure());
            pageModel.setAuthType(annotation.authType());
            pageModel.setInherit(annotation.inherit());
            pageModel.setTransaction(annotation.transaction());
            pageModel.setOauth(annotation.oauth());
            pageModel.setPostMethod(annotation.postMethod());
            pageModel.setResult(annotation.result());
            pageModel.setAction(annotation.action());
            pageModel.setDispatch(annotation.dispatch());

            // For module "crm" and uri "/home" the UUID is derived from "crm//home", so the same
            // module and uri always produce the same page UUID.
            String uuid = StringUUID.uuid(annotation.module() + "/" + pageModel.getUri()).toString();

            PageParserContext context = new PageParserContext(annotation.module(), pageModel.getName(), uuid, site);
            context.setModel(annotation.model());
            // Annotation redirects are flagged as overriding, and each one maps its path to its
            // optional flag.
            context.setRedirectOverried(true);
            if (annotation.redirect() != null && annotation.redirect().length > 0) {
            	for (XPortalRedirect redirect : annotation.redirect()) {
            		context.getRedirectPage().put(redirect.path(), redirect.optional());
            	}
            }

            /*
             * Resolving the mdi service.
             */
            Map<String, Object> dtoMap = new HashMap<>();
            // Collects what may later be published to the discovery service; it stays unpublished
            // unless a service name is set further down.
            ExposeMethodDTO export = new ExposeMethodDTO();
            export.setInherit(annotation.inherit());
            
            if (annotation.service() != null && annotation.service().length > 0) {
            	
				// Service names that do not resolve to a DataSvcContext are skipped silently
				// rather than failing the page.
				for (String svcName : annotation.service()) {
					final DataSvcContext dto = getDataSvcContext(svcName);
					if (dto != null) {
						dtoMap.put(svcName, dto);
					}
				}
            }
            
            // Becomes true only when the data service annotation lists at least one triggerBy
            // entry, which alone can make an unexposed page publishable.
            boolean dataServiceDefined = false;
            
            /*
             * Fill the context to the action
             */
            if (isExtendedFrom(clazz, ActionSupport.class)) {
            	
                LOG.debug("Page created from action.");
                // The class name replaces any action given in the annotation.
                pageModel.setAction(className);
                
            } else if (isExtendedFrom(clazz, DataServiceMarker.class)) {
            	
				if (clazz.isAnnotationPresent(Named.class)) {
					
					Named named = clazz.getAnnotation(Named.class);
					
					LOG.debug("Page created from dataservice : {} ", named.value());
					
					DataSvcContext dto = getDataSvcContext(named.value());

					if (dto != null) {
						
						LOG.debug("Page attaches dataservice!");
						
						dtoMap.put(named.value(), dto);
						// The export's service is set only here, so only a resolved Named data
						// service page can reach the discovery registration below.
						export.setService(named.value());
					}
				}
				
            	if (clazz.isAnnotationPresent(XPortalDataService.class)) {
            		
            		XPortalDataService dataservice = clazz.getAnnotation(XPortalDataService.class);
            		
            		// Roles are merged into the page security. For example, secure "admin" with
            		// roles {"editor","admin"} gives "admin,editor". The check compares whole
            		// comma-separated entries, so "user" is added even when "superuser" is present.
            		if (dataservice.roles() != null && dataservice.roles().length > 0) {
            			// Merge the data service roles into the page security
            			String secure = pageModel.getSecure();
            			for (String role : dataservice.roles()) {
            				if (StringUtils.hasLength(secure)) {
            					if (!("," + secure + ",").contains("," + role + ",")) {
            						secure = secure + "," + role;
            					}
            				} else {
            					secure = role;
            				}
            			}
            			
            			// An explicit secure value on the page annotation keeps the page security
            			// as written. The merged roles then go only to the export role, so the
            			// discovery entry can require more than the page itself.
            			if (!StringUtils.hasLength(annotation.secure())) {
            				pageModel.setSecure(secure);
            			}
            			
            			export.setRole(secure);
            		}
            		
            		context.setDescription(dataservice.description());
            		context.setFunction(dataservice.function());
            		
            		export.setBrief(dataservice.description());
            		export.setCategory(dataservice.function());
            		dataServiceDefined = dataservice.triggerBy() != null && dataservice.triggerBy().length > 0;
            	}
            	
            }
            
  
			// The "dataservice" value is added only when at least one service resolved.
			if (!CollectionUtils.isEmpty(dtoMap)) {
				context.getValues().put("dataservice", dtoMap);
			}
            
            LOG.debug("Page result: {}", pageModel.getResult());
            
            Map<String, Object> valueMap = new HashMap<>();
            // The template sees the page model under "html" inside a map that is itself stored
            // under "html".
            valueMap.put("html", pageModel);
            
            context.setValue("html", valueMap);
            
            /*
             * Deploy template exists in the file
             */
            String widget = annotation.widget();
            
            LOG.debug("Page widget attached: {}", widget);
            
            PageDTO definition = null;
            
            // The site's page handler must be a DefaultPageDeployHandler, otherwise the cast
            // throws and the page is not deployed.
            DefaultPageDeployHandler handler = (DefaultPageDeployHandler) ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
            
            TileDTO tile = null;
            if (StringUtils.hasLength(widget)) {
            	tile = WidgetManager.INSTANCE.getByName(site.getUuid(), widget);
            	// A widget name that matches no tile leaves definition null, so no page is made
            	// and nothing is published for this class.
            	if (tile != null) {
                    definition = handler.pageMakeup(context, uuid, "file://" + tile.getWebfile(), false);
                    // Any positive expose value also puts the tile into the widget cache reached
                    // through cache(true).
                    if (annotation.expose() > 0) {
                    	WidgetManager.INSTANCE.cache(true).setItem(tile.getUuid(), tile);
                    }
                    if (annotation.shortcut()) {
                    	context.setShortcutWidgetID(tile.getUuid());
                    }
            	}
            } else {
                definition = handler.pageMakeup(context, uuid, null, false);
            }

            // The context is closed once makeup is done, before the discovery entry is built from
            // the resulting definition.
            context.close();
            
            if (definition != null && StringUtils.hasLength(export.getService())) {
            	
            	// A page is published only when expose is positive or triggerBy entries exist.
            	if (annotation.expose() > 0 || dataServiceDefined) {
            		
            		export.setPageID(definition.getKey());
	            	export.setServiceType(className);
	            	export.setMethod("service");
	            	export.setDataType(WebDataService.class.getName());

	            	// With expose 0 (published through triggerBy) or 1, everyone is false; with
	            	// expose 2 or more, everyone is true.
	            	if (annotation.expose() == 0) {
	            		export.setEveryone(false);
	            	} else {
	            		export.setEveryone(annotation.expose() != 1);
	            	}
	            	
	                // The discovery key combines the service name with the fixed method "service".
	                DiscoveryServiceManager.INSTANCE.services().setItem(
	                		DiscoveryServiceManager.INSTANCE.keyBuilder(export.getService(), export.getMethod()), 
	                		export);
            	}
            } 
            
            LOG.debug("done !");
        }
    }
}
