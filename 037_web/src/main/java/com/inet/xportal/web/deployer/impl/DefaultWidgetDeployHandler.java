/*
 * Deploys widgets: the content-taking parser renders a widget template through CloudParserEngine
 * into a DefaultParserContext, and widget(ParserContext, ...) stores the rendered text and turns
 * the values collected in the context into a TileDTO cached in WidgetManager. Rendered text goes
 * to the dynamic widget handler registered for the current storage mode, or else to the file
 * system handler. The shorter parser removes a widget by id from storage, from both WidgetManager
 * caches and from the UI script handler. relationship(key, h) re-runs a page handler on every page
 * that relationship(String) lists for a widget.
 */
package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.template.DefaultParserContext;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jasig.cas.client.util.IOUtils;

/**
 * The handler for deploy widget
 */
public class DefaultWidgetDeployHandler extends DeployHandler {
	
	
	/**
	 * 处理key
	 */
	public static final String DEPLOY_HANDLE_KEY="widget";

	/**
	 * 获取标识
	 */
	@Override
	public final String getHandleName() {
		return DEPLOY_HANDLE_KEY;
	}
	
	/**
	 * 内容存储
	 */
	protected String contentStorage(ServletContext sc,ParserContext ctx, String site,String id,String module,String content){
		// Empty content stores nothing and yields "", which then becomes the tile's output.
		if(StringUtils.hasLength(content)){
			DefaultSiteDeployHandler siteDeploy=ConfigureLoader.INSTANCE.ini().getSiteHandler();
			// A dynamic handler registered under the storage mode takes precedence over file
			// storage, and its result becomes the stored reference.
			if(siteDeploy.getWidgetDynamicHandler().containsKey(ConfigureLoader.INSTANCE.storageMode())){
				return siteDeploy.getWidgetDynamicHandler().get(ConfigureLoader.INSTANCE.storageMode()).widgetSave(null, id, module, content);
			}
			// The file is written with the widget's modification time from getModified(site,
			// module, id).
			return ConfigureLoader.INSTANCE.getFsHandler().writeWidget(site, module, id, content, getModified(site, module, id));
		}
		return "";
	}

	/**
	 * widget解析
	 */
	@Override
	protected final String parser(ServletContext sc,String site, String context,String module, String name, String content) {
		// Without a template nothing is parsed, stored or cached; the context key comes back
		// unchanged.
		if(!StringUtils.hasLength(content)) return context;
		logger.debug("Parser the widget {} with module {}",name,module);
		
		SiteDTO siteDTO=SiteManager.INSTANCE.cache().getItem(site);
		// An uncached site falls back to the default site DTO, so the tile still gets a site uuid.
		if(siteDTO==null) siteDTO=SiteManager.INSTANCE.getSiteDTO();
		StringWriter writer = new StringWriter();
		try {
			// 解析
			DefaultParserContext  dctx = new DefaultParserContext(name,context,siteDTO);			
			CloudParserEngine.INSTANCE.cache().parser(dctx, content, writer);
			// The rendered output, not the raw template, is stored, with context used as the
			// widget id.
			widget(sc,dctx,context,module,writer.toString());			
		}catch (Throwable ex){
			logger.error("The widget {} parsed fail",name +"[" + module+"]",ex);
		}finally{
			IOUtils.closeQuietly(writer);
		}
		
		return context; 
	}
	
	/**
	 * 批量处理小部件
	 */
	@Override
	protected final void parser(ServletContext sc,String content, String site,String module) {
		// Here content is the widget id, and the call removes that widget.
		widget(sc,content);
	}


	/**
	 * widget
	 */
	protected final TileDTO widget(ServletContext sc,ParserContext ctx, String id, String module, String content) {
		// The site is read from the parser context, so the fallback site chosen in parser applies
		// here too.
		String site=ctx.getSite().getUuid();
		String out=contentStorage(sc,ctx, site, id, module, content);
		
		logger.debug("Widget data {} name: {} ",id,ctx.getName());
		// For module "_##" the tile URI is the bare name; otherwise PageUtil.makeURI joins module
		// and name.
		TileDTO res=new TileDTO(site,id,"_##".equals(module)?ctx.getName(): PageUtil.makeURI(module, ctx.getName()),module,out);
		// Identifier is normalised to "" rather than null, so the cache choice below can test it
		// with hasLength.
		if(StringUtils.hasLength(ctx.getIdentifier())){
			res.setIdentifier(ctx.getIdentifier());
		}else{
			res.setIdentifier("");
		}

		if (!CollectionUtils.isEmpty(ctx.getDependency())) {
			res.getDepends().addAll(ctx.getDependency());
		}
		
		// a widget can be loaded by more sub
		if(ctx.hasKey("widget")){
			@SuppressWarnings("unchecked")
			Map<String,String> widgets=(Map<String, String>) ctx.getValue("widget");			
			// Only the keys of the child widget map are kept as child tile ids.
			res.getChildrenTiles().addAll(widgets.keySet());
		}
		
		// dataservice
		if(ctx.hasKey("dataservice")){
			@SuppressWarnings("unchecked")
			Map<String,DataSvcContext> dss=(Map<String, DataSvcContext>) ctx.getValue("dataservice");			
			Set<String> keys=dss.keySet();			
			for(String key: keys){
				DataSvcContext svc=dss.get(key);
				res.getDataservices().put(key,svc);
			}
		}
		
		// theme
		if(ctx.hasKey("theme")){
			@SuppressWarnings("unchecked")
			Map<String,String> themes=(Map<String, String>) ctx.getValue("theme");			
			Set<String> keys=themes.keySet();			
			for(String key:keys){
				// A theme key already on the tile is kept; dataservices and variables above and
				// below overwrite instead.
				if(!res.getThemes().containsKey(key)) res.getThemes().put(key, themes.get(key));
			}
		}
		
		if(ctx.hasKey("variable")){
			@SuppressWarnings("unchecked")
			Map<String,String[]> vars = (Map<String,String[]>) ctx.getValue("variable");
			Set<String> keys=vars.keySet();			
			for(String key:keys) res.getVariables().put(key, vars.get(key));
		}
		
		if(ctx.hasKey("command")){
			@SuppressWarnings("unchecked")
			Map<String,String[]> pms = (Map<String,String[]>) ctx.getValue("command");
			logger.debug("mobile variables {}",pms.size());
			// putAll replaces any existing mobile parameter with the same key.
			res.getMobileParams().putAll(pms);
		}
		
		if(ctx.hasKey("script")){
			@SuppressWarnings("unchecked")
			Map<String,String> scps = (Map<String,String>) ctx.getValue("script");				
			Set<String> keys=scps.keySet();			
			for(String key:keys){
				// As with themes, an already present script key is not replaced.
				if(!res.getScripts().containsKey(key)) res.getScripts().put(key, scps.get(key));
			}
		}
		
		// The tile goes to cache(true) when remoteCache() is on or an identifier is set, and to
		// cache(false) only when neither holds.
		if(remoteCache()||StringUtils.hasLength(res.getIdentifier())){
			WidgetManager.INSTANCE.cache(true).setItem(id, res);
		}else{
			WidgetManager.INSTANCE.cache(remoteCache()).setItem(id, res);
		}
		
		// register the design element
		if(ctx.hasKey("design-element") && ConfigureLoader.INSTANCE.getDesignHandler()!=null){
			Map<String,Object> ex=ctx.getValue("design-element");
			if(!CollectionUtils.isEmpty(ex)){
				Object obj=ex.get("design-element");
				if(obj!=null) ConfigureLoader.INSTANCE.getDesignHandler().addElement(obj, id, content);
			}
		}
		
		return res;
	}
	
	/**
	 * widget
	 */
	protected final TileDTO widget(ServletContext sc,String content) {
		
		// The widget is looked up in the cache remoteCache() selects and then in the other one;
		// null means the id is unknown and nothing is removed.
		TileDTO res=WidgetManager.INSTANCE.cache(remoteCache()).getItem(content);
		if(res==null) {
			res=WidgetManager.INSTANCE.cache(!remoteCache()).getItem(content);
			if(res==null) return null;
		}
		
		// delete
		DefaultSiteDeployHandler siteDeploy=ConfigureLoader.INSTANCE.ini().getSiteHandler();
		// Storage removal mirrors contentStorage: the storage mode's dynamic handler if
		// registered, otherwise the file system handler.
		if(siteDeploy.getWidgetDynamicHandler().containsKey(ConfigureLoader.INSTANCE.storageMode())){
			siteDeploy.getWidgetDynamicHandler().get(ConfigureLoader.INSTANCE.storageMode()).widgetRemove(null, content, res.getModule());
		}else{
			ConfigureLoader.INSTANCE.getFsHandler().deleteWidget(res.getSite(),res.getModule(), content);
		}
		// Both caches are cleared, since widget() may have put the tile in either one depending on
		// its identifier.
		WidgetManager.INSTANCE.cache(remoteCache()).removeItem(content);
		if(remoteCache()){
			WidgetManager.INSTANCE.cache(false).removeItem(content);
		}else{
			WidgetManager.INSTANCE.cache(true).removeItem(content);
		}
		// Any UI script registered for the widget in its site is dropped as well.
		ConfigureLoader.INSTANCE.ini().getSiteHandler().getUIScriptHandler().remove(res.getSite(), content);		
		return res;
	}

	/**
	 * relationship
	 */
	protected List<String> relationship(String key){
		return null;
	}
	
	/**
	 * 关联验证
	 */
	public void relationship(String key,DeployHandler h){
		if(StringUtils.hasLength(key)&& h!=null){
			// Page uuids come from relationship(String), which returns null in this class; null or
			// empty means no page is touched.
			List<String> items=relationship(key);
			if(!CollectionUtils.isEmpty(items)){
				PageDTO page;
				String uri;
				for(String uuid:items){
					page=PageManager.INSTANCE.getItem(uuid);
					if(page!=null){
						uri=page.getUri();
						// A URI that starts with the module plus "/" loses the module but keeps
						// the slash, e.g. module "crm" and URI "crm/list" give "/list".
						if(uri.startsWith(page.getModule()+"/")) {
							uri= uri.substring(page.getModule().length());
						}
						logger.debug("Page restructure {} in module {}",uri,page.getModule());
						// Each page is re-deployed through h with key "[0]" plus its uuid and
						// action "INETCLOUD-REQUESTED", with no servlet context.
						h.execute(null,"[0]"+page.getUuid(), page.getSite(), page.getModule(), uri,"INETCLOUD-REQUESTED");
					}
				}
			}
		}
	}

	/**
	 * Recompiles, through the page handler h, the pages that use the widget key (see
	 * relationship).
	 */
	public void pageMetaCompile(String key, DeployHandler h){
		relationship(key, h);
	}
}
