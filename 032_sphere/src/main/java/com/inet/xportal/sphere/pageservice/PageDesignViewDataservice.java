/*
 * Builds a design preview of a CMS page and returns the page with its rendered HTML in
 * compiledHTML. The design HTML is parsed in layout and design mode, and the result is wrapped in
 * a "zone" block and parsed again by the cloud template engine. If that pass registered a page
 * context, a PageDTO is filled with the page's data services and widgets and executed, and the
 * HTML is evaluated once more through the action. Theme names recorded during the design parse
 * then become CSS entries on the action. Any Throwable is logged, and the page is still returned.
 */
package com.inet.xportal.sphere.pageservice;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.deployer.impl.CMSThemeDeployHandler;
import com.inet.xportal.sphere.design.CMSLayoutParserImpl;
import com.inet.xportal.sphere.design.DesignParserContext;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.PageBuilder;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.template.PageContext;
import com.inet.xportal.web.template.PageParserContext;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * 
 * Goal: UI design page preview
 * 
 */
@Named("cmsdesignpageview")
@XPortalDataService(description="CMS Design service", roles="$firm_designer")
@XPortalPageRequest(uri="cmsdesign/page/view", result="json-xstream")
public class PageDesignViewDataservice extends PageDesignAbstraction {

	/**
	 * Supplies the package-wide area definitions that form the base of the area map.
	 */
	@Inject
	private CMSPackageBO packageBO;
	
	@Override
	protected WebDataService biz(CMSSite site, CMSPage page, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException{
		
		// Each request gets a new parser, so no parse state is shared between previews.
		CMSLayoutParserImpl parser = new CMSLayoutParserImpl();
		
		try {
			// The area map is built in two layers: the package area definitions combined with the
			// site here, and the result combined with the page on the next line.
			Map map = PageBuilder.areaMapBuilder(packageBO.areaDefMap(), site);
			// The context also collects values during the parse, such as the "theme" resources
			// read back further down.
			DesignParserContext context = new DesignParserContext(PageBuilder.areaMapBuilder(map, page), page.getAttributes(), PageBuilder.styleBuilder(site.getStyles(), page), false);
			context.setLayoutMode(true);
			context.setDesign(true);
			StringWriter writer = new StringWriter();
			
			// The first pass writes into its own buffer, and its output is stored as compiledHTML
			// because the later passes read their input from the page.
			parser.parser(context, writer, page.getDesignHTML());
			page.setCompiledHTML(writer.toString());
			
			logger.debug("Page design: {}", page.getCompiledHTML());
			
			StringWriter sw2  = new StringWriter();
			// The second pass uses the cached site item for the action's site ID and the servlet
			// context, in layout mode.
			PageParserContext ctx = new PageParserContext(page.getThemeName(), page.getPage(), "", SiteManager.INSTANCE.cache().getItem(action.getSiteID()), action.getServletContext());
			ctx.setLayout(true);
			// For example, the compiled HTML "<div>A</div>" becomes the template
			// "#zone()\n<div>A</div>#end", so the whole design is the body of a single zone block.
			String velocityTemplateString = String.format("#%s()\n%s#end", "zone", page.getCompiledHTML());
			CloudParserEngine.INSTANCE.cache().parser(ctx, ctx.getContext(), velocityTemplateString, sw2);
			
			page.setCompiledHTML(sw2.toString());
			logger.debug("Page : {}", page.getCompiledHTML());			
			
			PageDTO pageDTO = new PageDTO(action.getSiteID(), "", "", true);
			
			// The page context is stored inside a map that is itself stored under the same key,
			// hence the double lookup; when the parse registered none, compiledHTML keeps the
			// second-pass output.
			String pageContextKey = CMSThemeDeployHandler.getPageKey(ctx);
			PageContext pctx = (PageContext)ctx.getValue(pageContextKey).get(pageContextKey);
			if(pctx != null){
				pageDataserviceBuilder(ctx, pctx, pageDTO);
				// The DTO is filled and executed before the action evaluates the HTML, which is
				// the order in which the two calls run.
				action.execute(pageDTO);

				StringWriter sw  = new StringWriter();
				action.evaluation(sw, page.getCompiledHTML());
				page.setCompiledHTML(sw.toString());

				logger.debug("HTML: {}", page.getCompiledHTML());
			}
			
			// Resources come from the design parse context, not from the later passes; an empty
			// context adds no CSS.
			if(!CollectionUtils.isEmpty(context.getValues())){
				List<String> themeList = resourceBuilder(context, "theme");
				if(!CollectionUtils.isEmpty(themeList)){
					logger.debug("Page theme: {} ", themeList.size());
					for(String template : themeList){
						// Everything up to and including the first "#" is dropped, so
						// "pkg#main.css" becomes "main.css".
						if(template.indexOf("#") >=0 )	template = template.substring(template.indexOf("#")+1);

						logger.debug("Find theme {} from cache!", template);
						// Names ending in ".css" are added directly with a null UUID and module
						// "_##", and any other name is looked up in the CSS cache for this site.
						if(template.endsWith(".css")){
							action.getCssInstance().add(new CSSItemDTO(null, template, "_##", action.getSiteID()));
						}else{
							CSSItemDTO x = CSSManager.INSTANCE.cache().getByName(template, action.getSiteID());
							logger.debug("Found {} theme: {}", template, x);
							if(x != null){
								// Absolute http or https files are added as cached; any other file
								// is copied into a new item carrying the current site ID; names
								// missing from the cache add nothing.
								if(x.getWebfile().startsWith("http://") || x.getWebfile().startsWith("https://"))
									action.getCssInstance().add(x);
								else{
									CSSItemDTO dto =  new CSSItemDTO(x.getUuid(), x.getName(), x.getModule(), x.getMedia(), action.getSiteID(), x.getWebfile());
									action.getCssInstance().add(dto);
								}
							}
						}
					}
				}
			}
			
		} catch (Throwable e) {
			// Failures are only logged, so the caller gets the page with whatever compiledHTML the
			// last finished step set.
			logger.error("Exception: {}", e);
		}

		return new ObjectWebDataservice(page);
	}	
	
	/**
	 * Copies the service type, dependencies, data services and widgets
	 * of the parsed page into the page DTO.
	 * 
	 * @param pageParserContext
	 * @param pageContext
	 * @param pageDTO
	 */
	public void pageDataserviceBuilder(PageParserContext pageParserContext, PageContext pageContext, PageDTO pageDTO){
		
		// Fills the DTO from both contexts: the service type comes from the page context, while
		// dependencies, data services and widgets come from the parser context.
		pageDTO.setServiceType(pageContext.getServiceType());
		
		
		//copying the dependency of data services
		if(!CollectionUtils.isEmpty(pageParserContext.getDependency())){
			logger.debug("copying the dependency of data services...");
			pageDTO.getDepends().addAll(pageParserContext.getDependency());
		}
		
		//page dataservice building
		if(pageParserContext.hasKey("dataservice")){
			logger.debug("page dataservice attached\t.");
			Map<String, DataSvcContext> ds = pageParserContext.getValue("dataservice");
			// Every entry is copied, including entries whose context is null.
			Iterator<String> iterator = ds.keySet().iterator();
			while(iterator.hasNext()){
				String x = iterator.next();
				DataSvcContext ctx = ds.get(x);
				//drop the parameter named after the data service itself
				if(ctx != null && !CollectionUtils.isEmpty(ctx.getVariables())) ctx.getVariables().remove(x);
				pageDTO.getDataservices().put(x, ctx);
			}
		}
		
		// Only the widget map's keys are used; each key is looked up in the widget cache, and
		// names not found there are skipped.
		if(pageParserContext.hasKey("widget")){
			Map<String, Object> widgetMap = pageParserContext.getValue("widget");
			Iterator<String> iter = widgetMap.keySet().iterator();
			while(iter.hasNext()){
				String x = iter.next();
				TileDTO tile = WidgetManager.INSTANCE.cache().getItem(x);
				if(tile != null)
					CMSThemeDeployHandler.widgetCompile(pageDTO, tile);
			}
		}
	}
	
	
	/**
	 * to get out the sorted list of resources of the given type in the page XHTML design code
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	private List<String> resourceBuilder(DesignParserContext context, String type){
		// Returns an empty list rather than null when the type was not recorded.
		List<String> list = new ArrayList<String>();
		if(context.getValues().containsKey(type)){
			logger.debug("Page resource: {} ", type);
			// The double cast reads the stored value as a map of strings; only its keys are used.
			Map<String, String> map = (Map<String, String>) (Map) context.getValues().get(type);
			list.addAll(map.keySet());
			// Sorting the keys fixes the order in which themes are added, for example "a.css"
			// before "b.css".
			Collections.sort(list);
		}
		
		return list;
	}
}
