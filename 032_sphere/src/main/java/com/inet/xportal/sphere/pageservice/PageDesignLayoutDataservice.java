/*
 * Renders a page's design HTML into compiled HTML for the designer in three passes. Each pass
 * reads what the previous one stored in the page's compiled HTML, so their order matters. The page
 * is not saved; the result is only returned.
 */
package com.inet.xportal.sphere.pageservice;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.design.CMSLayoutParserImpl;
import com.inet.xportal.sphere.design.DesignParserContext;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.PageBuilder;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.template.PageParserContext;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The layout parser service
 *
 */
@Named("cmsdesignpagelayout")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/page/layout", result = "json-xstream")
public class PageDesignLayoutDataservice extends PageDesignAbstraction
{
	/**
	 * The {@link CMSPackageBO}
	 */
	@Inject
	private CMSPackageBO packageBO;
	
	/**
	 * (non-Javadoc)
	 * @see com.inet.xportal.sphere.pageservice.PageDesignAbstraction#biz(com.inet.xportal.sphere.model.CMSSite, com.inet.xportal.sphere.model.CMSPage, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService biz(CMSSite site, CMSPage page, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		final CMSLayoutParserImpl layoutParser = new CMSLayoutParserImpl();
		try
		{
			// Area definitions from all packages are layered with the site's areas and then the
			// page's, and styles are built from the site styles and the page. The context is set
			// to layout and design mode before parsing.
			final Map baseContextMap = PageBuilder.areaMapBuilder(packageBO.areaDefMap(), site);
			final DesignParserContext designParserContext = new DesignParserContext(PageBuilder.areaMapBuilder(baseContextMap, page), page.getAttributes(),
					PageBuilder.styleBuilder(site.getStyles(), page), false);
			designParserContext.setLayoutMode(true);
			designParserContext.setDesign(true);
			StringWriter writer = new StringWriter();
			layoutParser.parser(designParserContext, writer, page.getDesignHTML());
			page.setCompiledHTML(writer.toString());
			
			
			writer = new StringWriter();
			PageParserContext context = new PageParserContext(page.getThemeName(), page.getPage(), "", SiteManager.INSTANCE.cache().getItem(action.getSiteID()), action.getServletContext());
			context.setLayout(true);
			// The first pass's output is wrapped in a zone block so the template engine parses it
			// as one zone, using the page's theme and template name and the cached site of the
			// current action.
			StringBuilder builder = new StringBuilder("#zone()\n");
			builder.append(page.getCompiledHTML()).append("#end");
			CloudParserEngine.INSTANCE.cache().parser(context, context.getContext(), builder.toString(), writer);
			page.setCompiledHTML(writer.toString());
			
			
			writer = new StringWriter();
			// In the last pass the action evaluates the engine output again into the final
			// compiled HTML.
			action.evaluation(writer, page.getCompiledHTML());
			page.setCompiledHTML(writer.toString());
			logger.debug("HTML: {}", page.getCompiledHTML());
		}
		catch (Throwable thr)
		{
			// Any failure, errors included, is only logged and the page is still returned. Its
			// compiled HTML is from the last pass that finished, or as loaded if the first pass
			// failed.
			logger.error("Exception: {}", thr);
		}
		return new ObjectWebDataservice(page);
	}

}
