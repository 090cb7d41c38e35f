/*
 * Builds a designer page: parser loads a two-part design for the page, renders the second part
 * with CloudParserEngine into a PageParserContext, and pageMakeup turns the collected values into
 * a PageDTO plus, when the page has a web file, a TileDefinitionDTO. The result is always a
 * two-element array of page and tile definition, with null in the second slot when there is no
 * file; any failure along the way yields null instead of an array.
 */
package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.ModelDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileAttributeDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.data.TileDefinitionDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.template.PageContext;
import com.inet.xportal.web.template.PageParserContext;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jasig.cas.client.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设计器项目设计
 */
public class DesignPageMagicHandler {

	/**
	 * 获取标识
	 */
	public static final String DEPLOY_HANDLE_KEY="designer";


	private final Logger logger = LoggerFactory.getLogger(DesignPageMagicHandler.class);	
	
	/**
	 * Returns null here, so parser yields null until a design is supplied.
	 */
	protected String[] loadPageDesign(String site,String pageId){
		return null;
	}
	
	public void addElement(Object data,String key,String content){
		
	}
	
	/**
	 * 页面项目清理[UI数据]
	 */
	public final void cleaner(String key) {
		ConfigureLoader.INSTANCE.getFsHandler().deleteDesign(key);
	}
	
	/**
	 * 页面项目设计
	 */
	public final Object[] parser(ServletContext sc,String site,String context,String uuid) {
		// Unlike widget parsing, an unknown site gives up with null instead of falling back.
		SiteDTO siteDTO=SiteManager.INSTANCE.cache().getItem(site);
		if(siteDTO==null) return null;
		// 获取页面设计内容
		String[] data=loadPageDesign(site,context);
		// The first element goes into the parser context and the second is the template that gets
		// rendered, so fewer than two is rejected.
		if(data==null||data.length<2) return null;

		StringWriter  writer=new StringWriter();
		PageParserContext ctx=new PageParserContext("_##",data[0], context, siteDTO,sc);
		try{
			CloudParserEngine.INSTANCE.cache().parser(ctx, ctx.getContext(), data[1], writer);
			return pageMakeup(ctx,context,uuid,writer.toString());
		}catch(Throwable ex){
			logger.warn("Design {} page parsed fail.",context,ex);
		}finally{
			IOUtils.closeQuietly(writer);
			// The context is closed only after pageMakeup has read its values.
			ctx.close();
		}
		return null;
	}
	
	/**
	 * 构建Page,Tile
	 */
	protected final Object[] pageMakeup(PageParserContext ctx,String context,String uuid,String content){
		if(ctx==null){
			return null;
		} 

		// The first key present among html, zone and mobile picks the page kind; xhtml is the
		// default when none is set.
		String action="xhtml";	
		if(ctx.hasKey("html")){
			action="html";
		}else if(ctx.hasKey("zone")){
			action="zone";
		}else if(ctx.hasKey("mobile")){
			action="mobile";
		}
		if(ctx.getValue(action)==null) return null;
		// The value stored under the action key is itself a map, and the PageContext sits in it
		// under that same key.
		PageContext pCtx=(PageContext) (ctx.getValue(action).get(action)); 
		if(  pCtx==null ) return null;
		
		//site
		String site=ctx.getSite().getUuid();
		logger.debug("page in site: "+site);
		
		// 根据内容设置文件信息
		String webfile="";
		if(StringUtils.hasLength(content)){
			if(content.startsWith("file://")){
				webfile=content.substring(DefaultPageDeployHandler.FILE_PROTOCOL_LENGTH);
			}else{
				webfile=ConfigureLoader.INSTANCE.getFsHandler().writeDesign(context, content, System.currentTimeMillis());
			}
		}
		
		logger.debug(String.format("Page data %s[file:%s]",context,webfile));
		
		ModelDTO md=DefaultPageDeployHandler.getModel(ctx.getModel());
		if(md==null){
			logger.error(String.format("Page template %s",content));
			return null;
		}
		
		// action
		String actionClass=StringUtils.hasLength(pCtx.getAction())?pCtx.getAction():md.getAction();		
		logger.debug(String.format("Page action class %s",actionClass));
		
		// result type
		String restype=StringUtils.hasLength(pCtx.getResult())?pCtx.getResult():md.getResult();

		
		logger.debug(String.format("page action attached: %s[uri:%s,class: %s, result: %s] ",pCtx.getUri(),pCtx.getName(),actionClass,restype));

		
		int  pageType;
		boolean isMobile= false;
		// json-mobile and json-flutter mark a mobile page, typed 2 for html "zone" and otherwise
		// 1; other json results are type 3; non-json results are 2 for "zone" and otherwise 1. For
		// example "json-flutter" with html "page" gives a mobile page of type 1.
		if(restype.startsWith("json")){
			if("json-mobile".equalsIgnoreCase(restype) || "json-flutter".equalsIgnoreCase(restype)){
				isMobile=true;
				if("zone".equalsIgnoreCase(ctx.getHtml()))
					pageType = 2;
				else
					pageType = 1;
			}else{
				pageType = 3;				
			}
		}else{
			if("zone".equalsIgnoreCase(ctx.getHtml())){
				pageType = 2;
			}else{
				pageType = 1;
			}
		}
		
		logger.debug("create page object :"+pCtx.getUri() + " file :" + webfile);
		// A page already cached under context keeps its URI, module, web file and key; the other
		// fields come from this parse.
		PageDTO oldPage = PageManager.INSTANCE.cache(false).getItem(context);
		PageDTO newPage = new PageDTO(site,uuid, oldPage==null?pCtx.getUri():oldPage.getUri()
		,true, oldPage==null?ctx.getModule():oldPage.getModule()
		,pCtx.getParam(),oldPage==null?webfile:oldPage.getWebfile(),oldPage==null?null:oldPage.getKey()
		,pCtx.isTransaction(),pCtx.isPostMethod());

		newPage.setPagePattern(pCtx.getPattern());
		newPage.setServiceType(pCtx.getServiceType());
		newPage.setXssLevel(pCtx.getXssLevel());
		if (!CollectionUtils.isEmpty(ctx.getDependency())) {
			logger.debug("copying the dependency of data services...");
			newPage.getDepends().addAll(ctx.getDependency());
		}
		newPage.setType(pageType);
		newPage.setContextModel(ctx.getModel());
		// Cache scope and page are packed into one number, e.g. scope 2 and page 3 give 23.
		newPage.setScopePage(ctx.getCacheScope()*10+ctx.getCachePage());
		// The key is only logged here.
		String cacheKey=DefaultPageDeployHandler.pageUri(ctx.getModule(),pCtx.getUri());
		logger.debug("cache apply on this page :"+cacheKey);
		
		//#dataservice
		if(ctx.hasKey("dataservice")){
			logger.debug("page dataservice attached\t.");
			@SuppressWarnings("unchecked")
			Map<String,DataSvcContext> dss=(Map<String, DataSvcContext>) ctx.getValue("dataservice");
			Set<String> keys=dss.keySet();			
			for(String key: keys){
				DataSvcContext svc=dss.get(key);
				newPage.getDataservices().put(key,svc);
			}
		}
		//#variables
		if(ctx.hasKey("variable")){
			logger.debug("page variables.");
			@SuppressWarnings("unchecked")
			Map<String,String[]> vars = (Map<String,String[]>) ctx.getValue("variable");
			Set<String> keys=vars.keySet();			
			for(String key:keys) DefaultPageDeployHandler.pageVariable(newPage, key,vars.get(key));
		}
		//#mobile variables.
		if(isMobile&&ctx.hasKey("command")){
			logger.debug("mobile variables.");
			@SuppressWarnings("unchecked")
			Map<String,String[]> pms = (Map<String,String[]>) ctx.getValue("command");
			newPage.getMobileParams().putAll(pms);
		}
		if(StringUtils.hasLength(webfile)){
			logger.debug("create tile for this page and attributes then update TilesManager.");
			
			// The tile definition is keyed by context and flagged as design mode.
			TileDefinitionDTO defTile = new TileDefinitionDTO(context,ctx.getSite().getBase("/"),"com.inet.xportal.web.struts.interceptor.PageViewPrepaper",webfile);
			defTile.setDesignMode(true);
			if(ctx.hasKey("widget")){
				@SuppressWarnings("unchecked")
				Map<String,String> widgets=(Map<String, String>) ctx.getValue("widget");
				Set<String> keys =widgets.keySet();
				for(String key : keys){
					TileDTO td = WidgetManager.INSTANCE.getItem(key);
					// Each child widget becomes a tile attribute pointing at that widget's web
					// file and is compiled into the page by the site's page handler.
					defTile.getAttributes().add(new TileAttributeDTO(key, td.getWebfile()));
					DefaultPageDeployHandler ph = ((DefaultPageDeployHandler)ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler());
					ph.widgetCompile(newPage, td, isMobile);
				}
			}
			return new Object[]{newPage,defTile};
		}
		logger.debug("page done !.");
		return new Object[]{newPage,null};
	}
}
