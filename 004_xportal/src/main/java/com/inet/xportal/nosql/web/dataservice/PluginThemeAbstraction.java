/*
 * Shared helpers for data services that install and remove plugin content for a site. Removal is a
 * two-step pass: pluginDataRemove collects file paths and uuids of a plugin's scripts, fonts,
 * themes, pages and widgets into a PluginRemoveMessage and deletes their records, then
 * pluginContentRemove hands each collected entry to the matching handler of the site handler.
 * Deployment reads stored records back and passes each one to its deploy handler, temporarily
 * switching the handler's plugin name. Further helpers check whether an archive holds known
 * resource folders, find a profile entry, and download marketplace files.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.FontFileBO;
import com.inet.xportal.nosql.web.bo.JavaScriptBO;
import com.inet.xportal.nosql.web.bo.PageBO;
import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.nosql.web.bo.ResourceMessageBO;
import com.inet.xportal.nosql.web.bo.ThemeBO;
import com.inet.xportal.nosql.web.bo.WidgetBO;
import com.inet.xportal.nosql.web.data.PluginRemoveMessage;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.deployer.NoSQLResourceDeployHandler;
import com.inet.xportal.nosql.web.marketplace.MarketplaceService;
import com.inet.xportal.nosql.web.model.JavaScriptModel;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.web.model.TWPDataModel;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PluginThemeAbstraction extends DataServiceMarker {

    /**
     * Protected and static, so subclasses log under this class's name.
     */
    protected static final Logger logger = LoggerFactory.getLogger(PluginThemeAbstraction.class);

    /**
     * Each content kind is handled the same way: query by site, module and plugin name, record
     * what must be cleaned up, and only then delete the records, because once removeByPlugin runs
     * the queried items can no longer be read. Kinds with no matching records are skipped and
     * leave their list in the message empty.
     */
    protected final PluginRemoveMessage pluginDataRemove(PluginThemeModel plugin, AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException{
        
        // The message keeps site and module so pluginContentRemove can later work on it without
        // the action.
        PluginRemoveMessage message = new PluginRemoveMessage(action.getSiteID(), plugin.getModule());
        
        //Delete JavaScript data
        SearchDTO<JavaScriptModel> scriptList = WebContext.INSTANCE.cache().getBean(JavaScriptBO.class)
                .queryByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        if(scriptList != null && scriptList.getTotal() > 0) {
            for(JavaScriptModel js : scriptList.getItems()) {
                // Scripts and fonts are stored as handler paths built from the module and file
                // name, while themes, pages and widgets are stored below by uuid only.
                message.getScripts().add(ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler().getPath(null, plugin.getModule(), null, js.getFile()));
            }
            WebContext.INSTANCE.cache().getBean(JavaScriptBO.class).removeByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        }
        
        //Delete Font data
        SearchDTO<JavaScriptModel> fontList = WebContext.INSTANCE.cache().getBean(FontFileBO.class)
                .queryByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        if(fontList != null && fontList.getTotal() > 0) {
            for(JavaScriptModel font : fontList.getItems()) {
                message.getFonts().add(ConfigureLoader.INSTANCE.ini().getSiteHandler().getFontHandler().getPath(null, plugin.getModule(), null, font.getFile()));
            }
            WebContext.INSTANCE.cache().getBean(FontFileBO.class).removeByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        }
        
        //Delete theme data
        SearchDTO<TWPDataModel> themeList = WebContext.INSTANCE.cache().getBean(ThemeBO.class)
                .queryByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        if(themeList != null && themeList.getTotal() > 0) {
            for(TWPDataModel theme : themeList.getItems()) {
                message.getThemes().add(theme.getUuid());
            }
            WebContext.INSTANCE.cache().getBean(ThemeBO.class).removeByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        }
        
        //Delete page data 
        SearchDTO<TWPDataModel> pageList = WebContext.INSTANCE.cache().getBean(PageBO.class)
                .queryByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        if(pageList != null && pageList.getTotal() > 0) {
            for(TWPDataModel page : pageList.getItems()) {
                message.getPages().add(page.getUuid());
            }
            WebContext.INSTANCE.cache().getBean(PageBO.class).removeByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        }
        
        //Delete widget data
        SearchDTO<TWPDataModel> widgetList = WebContext.INSTANCE.cache().getBean(WidgetBO.class)
                .queryByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        if(widgetList != null && widgetList.getTotal() > 0) {
            for(TWPDataModel widget : widgetList.getItems()) {
                message.getWidgets().add(widget.getUuid());
            }
            WebContext.INSTANCE.cache().getBean(WidgetBO.class).removeByPlugin(action.getSiteID(), plugin.getModule(), plugin.getName());
        }

        return message;
    }
    
    /**
     * Takes a message built by pluginDataRemove and passes every entry to the handler for its
     * kind, with the message's site and module. Returns true when at least one list was non-empty,
     * so false means there was nothing to process, not that processing failed.
     */
    protected boolean pluginContentRemove(PluginRemoveMessage message) {
        
        boolean contentDelete = false;
        
        if(!CollectionUtils.isEmpty(message.getScripts())) {
            contentDelete=true;
            for(String js : message.getScripts()) {
                ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler().execute(null, message.getSiteID(), js, message.getModule(), null);
            }
        }
        
        if(!CollectionUtils.isEmpty(message.getFonts())) {
            contentDelete=true;
            for(String font : message.getFonts()) {
                ConfigureLoader.INSTANCE.ini().getSiteHandler().getFontHandler().execute(null, message.getSiteID(), font, message.getModule(), null);
            }
        }
        
        if(!CollectionUtils.isEmpty(message.getThemes())) {
            contentDelete=true;
            for(String theme : message.getThemes()) {
                ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler().execute(null, message.getSiteID(), theme, message.getModule(), null);
            }
        }
        
        if(!CollectionUtils.isEmpty(message.getPages())) {
            contentDelete=true;
            for(String page : message.getPages()) {
                ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler().execute(null, message.getSiteID(), page, message.getModule(), null);
            }
        }
        
        if(!CollectionUtils.isEmpty(message.getWidgets())) {
            contentDelete=true;
            // The widget handler is cast to DefaultWidgetDeployHandler because relationship is
            // called on it; a different handler type configured for widgets would fail this cast.
            DefaultWidgetDeployHandler handler = (DefaultWidgetDeployHandler)ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
            for(String widget : message.getWidgets()) {
                handler.execute(null, message.getSiteID(), widget, message.getModule(), null);
                // Runs after execute for the same widget, linking it with the page handler.
                handler.relationship(widget, ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler());
            }
        }
        
        return contentDelete;
    }
    
    /**
     * Deploys stored content for one site, module and plugin in a fixed order: resources, scripts,
     * fonts, message properties, themes, widgets, pages. Resources and message properties are
     * queried by module only, so they cover the whole module rather than just this plugin.
     */
    protected final void pluginContentDeploy(String site, String module, String plugin) {
        
        //Resource
        SearchDTO<ResourceImageModel> resourceList = WebContext.INSTANCE.cache().getBean(ResourceImageBO.class).queryByModule(site, module);
        // Each kind gets its handler from the shared site handler, stores its current plugin name,
        // sets this plugin while deploying, and restores the stored name after the loop, so later
        // users of that shared handler see their earlier plugin again.
        if(resourceList != null && resourceList.getTotal() > 0) {
            NoSQLResourceDeployHandler handler = (NoSQLResourceDeployHandler)ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler();
            String tempPlugin = handler.getPlugin();
            handler.setPlugin(plugin);
            
            for(ResourceImageModel resource : resourceList.getItems()) {
                // Each item is passed with an identifier of "[0]" followed by its uuid; resource
                // paths come from the handler's own pathBuilder rather than a stored file name.
                handler.execute(null, "[0]"+resource.getUuid(), site, module, handler.pathBuilder(resource), "INETCLOUD-REQUESTED");
            }
            
            handler.setPlugin(tempPlugin);
        }
        
        //Script
        SearchDTO<JavaScriptModel> scriptList = WebContext.INSTANCE.cache().getBean(JavaScriptBO.class).queryByPlugin(site, module, plugin);
        if(scriptList != null && scriptList.getTotal() > 0) {
            DeployHandler script = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
            String tempPlugin = script.getPlugin();
            script.setPlugin(plugin);
            
            for(JavaScriptModel js : scriptList.getItems()) {
                script.execute(null, "[0]"+js.getUuid(), site, module, js.getFile(), "INETCLOUD-REQUESTED");
            }
            
            script.setPlugin(tempPlugin);
        }
        
        //Font
        SearchDTO<JavaScriptModel> fontList = WebContext.INSTANCE.cache().getBean(FontFileBO.class).queryByPlugin(site, module, plugin);
        if(fontList != null && fontList.getTotal() > 0) {
            DeployHandler font = ConfigureLoader.INSTANCE.ini().getSiteHandler().getFontHandler();
            String tempPlugin = font.getPlugin();
            font.setPlugin(plugin);
            
            for(JavaScriptModel js : fontList.getItems()) {
                font.execute(null, "[0]"+js.getUuid(), site, module, js.getFile(), "INETCLOUD-REQUESTED");
            }
            
            font.setPlugin(tempPlugin);
        }
        
        //Properties
        SearchDTO<TWPDataModel> messageList = WebContext.INSTANCE.cache().getBean(ResourceMessageBO.class).queryByModule(site, module);
        if(messageList != null && messageList.getTotal() > 0) {
            for(TWPDataModel message : messageList.getItems()) {
                // Message properties are deployed without a plugin switch. Names are given a
                // leading slash when they lack one, so "home" becomes "/home" and "/home" is left
                // unchanged; the same rule is used for themes, widgets and pages below.
                ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler().execute(null, "[0]"+message.getUuid(), 
                        site, 
                        message.getModule(), 
                        message.getName().startsWith("/") ? message.getName() : "/" + message.getName(), 
                        message.getTemplate());
            }
        }
        
        //Theme
        SearchDTO<TWPDataModel> themeList = WebContext.INSTANCE.cache().getBean(ThemeBO.class).queryByPlugin(site, module, plugin);
        if(themeList != null && themeList.getTotal() > 0) {
            DeployHandler theme = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();
            String tempPlugin = theme.getPlugin();
            theme.setPlugin(plugin);
            
            for(TWPDataModel t : themeList.getItems()) {
                theme.execute(null, "[0]"+t.getUuid(), 
                        site, 
                        t.getModule(), 
                        t.getName().startsWith("/") ? t.getName() : "/" + t.getName(), 
                        t.getTemplate());
            }
            
            theme.setPlugin(tempPlugin);
        }
        
        //Widget
        SearchDTO<TWPDataModel> widgetList = WebContext.INSTANCE.cache().getBean(WidgetBO.class).queryByPlugin(site, module, plugin);
        if(widgetList != null && widgetList.getTotal() > 0) {
            DeployHandler widget = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
            String tempPlugin = widget.getPlugin();
            widget.setPlugin(plugin);
            
            for(TWPDataModel w : widgetList.getItems()) {
                widget.execute(null, "[0]"+w.getUuid(), 
                        site, 
                        w.getModule(), 
                        w.getName().startsWith("/") ? w.getName() : "/" + w.getName(), 
                        w.getTemplate());
            }
            
            widget.setPlugin(tempPlugin);
        }
        
        //Page
        SearchDTO<TWPDataModel> pageList = WebContext.INSTANCE.cache().getBean(PageBO.class).queryByPlugin(site, module, plugin);
        if(pageList != null && pageList.getTotal() > 0) {
            DeployHandler page = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
            String tempPlugin = page.getPlugin();
            page.setPlugin(plugin);
            
            for(TWPDataModel p : pageList.getItems()) {
                page.execute(null, "[0]"+p.getUuid(),
                        site, 
                        p.getModule(), 
                        p.getName().startsWith("/") ? p.getName() : "/" + p.getName(), 
                        p.getTemplate());
            }
            
            page.setPlugin(tempPlugin);
        }
    }
    
    /**
     * Deploys from a plugin archive file instead of stored records by delegating to the site
     * handler's moduleDeploy with a false flag.
     */
    protected final void pluginContentDeploy(File plugin, String site, String module, String uuid) {
        ConfigureLoader.INSTANCE.ini().getSiteHandler().moduleDeploy(plugin, false, site, module, uuid);
    }

    /**
     * Returns the first list entry ending in "/" + path + ".profile"; for path "blog" this matches
     * "pkg/blog.profile" but not "pkg/myblog.profile". Returns an empty string when nothing
     * matches, and the list must not be null.
     */
    protected String pluginProfile(String path, List<String> list) {
        for(String s : list) {
            if(s.endsWith("/"+path+".profile")) {
                return s;
            }
        }
        return "";
    }
    
    /**
     * Answers whether an archive contains any entry inside one of the known resource folders. An
     * empty archive listing, no match, or any error while reading it all give false.
     */
    protected final boolean resourceMatched(File plugin) {
        try {
            List<String> zipList = ResourceArchive.resourceList(plugin, "/**");
            
            if(!CollectionUtils.isEmpty(zipList)) {
                List<String[]> contextList = ConfigureLoader.INSTANCE.tokenize("template[/template/**] font[/font/**] theme[/css/**] widget[/widget/**] page[/page/**] images[/images/**] js[/js/**] graph[/*.xml] less[/**/*.less] profile[/*.profile] message[/message/*.properties]");
                // true as soon as any archive entry lies inside one of the known resource folders
                for(String s : zipList) {
                    for(String[] arr : contextList) {
                        String folder = arr[1].trim();
                        folder = folder.substring(0, folder.lastIndexOf("/") + 1);
                        // A bare "/" would match nearly any entry, so folders of length one are
                        // skipped and only named folders count.
                        if(folder.length() > 1 && s.contains(folder)){
                            return true;
                        }
                    }
                }
                return false;
            }else {
                return false;
            }
        }catch(Throwable ext) {
            return false;
        }
    }
    
    /**
     * Looks the marketplace service up by its registered name on every call instead of holding a
     * reference.
     */
    protected final MarketplaceService marketplace() {
        return OverrideFactory.INSTANCE.service(MarketplaceService.class, "marketplace-service");
    }
    
    /**
     * Downloads only when the local file does not exist yet and a remote location is given, so an
     * existing file is never replaced. Failures are logged and swallowed, so callers must check
     * that the file exists afterwards.
     */
    protected final void marketFileDownload(File file, String remote, String name) {
        if(!file.exists() && StringUtils.hasLength(remote)) {
            try {
                marketplace().download(remote, file);
                
                logger.debug("File {} is download with size: {}", file.getName(), file.length());
            }catch(Throwable ext) {
                logger.warn("Download file {} content fail.", remote, ext);
            }
        }
    }
}
