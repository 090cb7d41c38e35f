package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.DispatchManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.ZoneManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ModuleResDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.deployer.FileDeployer;
import com.inet.xportal.web.deployer.ModuleExtensionPlugin;
import com.inet.xportal.web.deployer.PageLinkHandler;
import com.inet.xportal.web.deployer.ResourceDeployProcess;
import com.inet.xportal.web.deployer.SiteContentHandler;
import com.inet.xportal.web.deployer.ThreadDeployProcess;
import com.inet.xportal.web.deployer.UIScriptHandler;
import com.inet.xportal.web.designer.WidgetDynamicHandler;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Build site resources here
 */
public class DefaultSiteDeployHandler extends DeployHandler implements SiteContentHandler {

    /**
     * Handler key
     */
    public static final String DEPLOY_HANDLE_KEY = "site";
    /**
     * Site properties holder
     */
    private final HashMap<String, String> profile = new HashMap<String, String>();
    /**
     * UIScript handler
     */
    private UIScriptHandler hdlUIScript;
    /**
     * page link handler
     */
    private PageLinkHandler hdlPageLink;
    /**
     * Package handler
     */
    private DefaultPackageHandler hdlPackage;
    /**
     * MESSAGE handler
     */
    private DeployHandler hdlMessage;
    /**
     * Script data handler
     */
    private DeployHandler hdlScript;
    /**
     * Resource data handler
     */
    private DeployHandler hdlResource;
    /**
     * Profile data handler
     */
    private DeployHandler hdlProfile;
    /**
     * LESS CSS data handler
     */
    private DeployHandler hdlLess;
    /**
     * Theme content handler
     */
    private DeployHandler hdlTheme;
    /**
     * Widget content handler
     */
    private DeployHandler hdlWidget;
    /**
     * Page content
     */
    private DeployHandler hdlPage;
    /**
     * Template handler
     */
    private DeployHandler hdlTemplate;
    /**
     * Font extend handler
     */
    private DeployHandler hdlFont;

    /**
     * Widget ex-Handler
     */
    private DefaultWidgetExHandler widgetExHandler;

    /**
     * Menu handler
     */
    private DeployHandler hdlMenu = new DefaultMenuDeployHandler();

    /**
     * Widget dynamic handler
     */
    private Map<String, WidgetDynamicHandler> wdDynamicHandler = new HashMap<String, WidgetDynamicHandler>();

    /**
     * Handler threads started by forking and not yet awaited
     */
    private final List<Thread> forkedThreads = new ArrayList<Thread>();

    /**
     * Create new object
     */
    public DefaultSiteDeployHandler() {
        // Every handler is created here, so no getter returns null unless a setter later stores
        // null. The non-final setters called here can be overridden, and such an override runs
        // before the subclass's own fields are initialised.
        this.setFontHandler(new FontDeployHandler());
        this.setLessHandler(new DefaultLessDeployHandler());
        this.setMessageHandler(new MessageDeployHandler());
        this.setPackageHandler(new DefaultPackageHandler());
        this.setPageHandler(new DefaultPageDeployHandler());
        this.setPageLinkHandler(new PageLinkHandler());
        this.setProfileHandler(new DefaultModuleProfileHandler());
        this.setResourceHandler(new ResourceDeployHandler());
        this.setScriptHandler(new JavaScriptDeployHandler());
        this.setTemplateHandler(new DefaultTemplateDeployHandler());
        this.setThemeHandler(new DefaultThemeDeployHandler());
        this.setUIScriptHandler(new UIScriptHandler());
        this.setWidgetExHandler(new DefaultWidgetExHandler());
        this.setWidgetHandler(new DefaultWidgetDeployHandler());

    }

    /**
     * @return the hdlUIScript
     */
    @Override
    public UIScriptHandler getUIScriptHandler() {
        return this.hdlUIScript;
    }

    /**
     * @param hdlUIScript the hdlUIScript to set
     */
    @Override
    public void setUIScriptHandler(UIScriptHandler hdlUIScript) {
        this.hdlUIScript = hdlUIScript;
    }

    /**
     * @return the hdlPageLink
     */
    @Override
    public PageLinkHandler getPageLinkHandler() {
        return this.hdlPageLink;
    }

    /**
     * @param hdlPageLink the hdlPageLink to set
     */
    @Override
    public void setPageLinkHandler(PageLinkHandler hdlPageLink) {
        this.hdlPageLink = hdlPageLink;
    }

    /**
     * @return the hdlPackage
     */
    @Override
    public DefaultPackageHandler getPackageHandler() {
        return this.hdlPackage;
    }

    /**
     * @param hdlPackage the hdlPackage to set
     */
    @Override
    public void setPackageHandler(DefaultPackageHandler hdlPackage) {
        this.hdlPackage = hdlPackage;
    }

    /**
     * @return the hdlMessage
     */
    @Override
    public DeployHandler getMessageHandler() {
        return this.hdlMessage;
    }

    /**
     * @param hdlMessage the hdlMessage to set
     */
    @Override
    public void setMessageHandler(DeployHandler hdlMessage) {
        this.hdlMessage = hdlMessage;
    }

    /**
     * @return the hdlScript
     */
    @Override
    public DeployHandler getScriptHandler() {
        return this.hdlScript;
    }

    /**
     * @param hdlScript the hdlScript to set
     */
    @Override
    public void setScriptHandler(DeployHandler hdlScript) {
        this.hdlScript = hdlScript;
    }

    /**
     * @return the hdlResource
     */
    @Override
    public final DeployHandler getResourceHandler() {
        return this.hdlResource;
    }

    /**
     * @param hdlResource the hdlResource to set
     */
    @Override
    public final void setResourceHandler(DeployHandler hdlResource) {
        this.hdlResource = hdlResource;
    }

    /**
     * @return the hdlProfile
     */
    @Override
    public DeployHandler getProfileHandler() {
        return hdlProfile;
    }

    /**
     * @param hdlProfile the hdlProfile to set
     */
    @Override
    public void setProfileHandler(DeployHandler hdlProfile) {
        this.hdlProfile = hdlProfile;
    }

    /**
     * @return the hdlMenu
     */
    public DeployHandler getMenuHandler() {
        return this.hdlMenu;
    }

    /**
     * @param hdlMenu the hdlMenu to set
     */
    public void setMenuHandler(DeployHandler hdlMenu) {
        this.hdlMenu = hdlMenu;
    }

    /**
     * @return the hdlLess
     */
    @Override
    public final DeployHandler getLessHandler() {
        return this.hdlLess;
    }

    /**
     * @param hdlLess the hdlLess to set
     */
    @Override
    public final void setLessHandler(DeployHandler hdlLess) {
        this.hdlLess = hdlLess;
    }

    /**
     * @return the hdlTheme
     */
    @Override
    public final DeployHandler getThemeHandler() {
        return this.hdlTheme;
    }

    /**
     * @param hdlTheme the hdlTheme to set
     */
    @Override
    public final void setThemeHandler(DeployHandler hdlTheme) {
        this.hdlTheme = hdlTheme;
    }

    /**
     * @return the hdlWidget
     */
    @Override
    public final DeployHandler getWidgetHandler() {
        return this.hdlWidget;
    }

    /**
     * @param hdlWidget the hdlWidget to set
     */
    @Override
    public final void setWidgetHandler(DeployHandler hdlWidget) {
        this.hdlWidget = hdlWidget;
    }

    /**
     * @return the hdlPage
     */
    @Override
    public final DeployHandler getPageHandler() {
        return this.hdlPage;
    }

    /**
     * @param hdlPage the hdlPage to set
     */
    @Override
    public final void setPageHandler(DeployHandler hdlPage) {
        this.hdlPage = hdlPage;
    }

    /**
     * @return the hdlTemplate
     */
    @Override
    public final DeployHandler getTemplateHandler() {
        return this.hdlTemplate;
    }

    /**
     * @param hdlTemplate the hdlTemplate to set
     */
    @Override
    public final void setTemplateHandler(DeployHandler hdlTemplate) {
        this.hdlTemplate = hdlTemplate;
    }

    /**
     * @return the hdlFont
     */
    @Override
    public final DeployHandler getFontHandler() {
        return this.hdlFont;
    }

    /**
     * @param hdlFont the hdlFont to set
     */
    @Override
    public final void setFontHandler(DeployHandler hdlFont) {
        this.hdlFont = hdlFont;
    }

    /**
     * @return the handleName
     */
    @Override
    public final String getHandleName() {
        // Always "site", whatever the subclass.
        return DEPLOY_HANDLE_KEY;
    }

    /**
     * 获取Profile
     *
     * @return the profile
     */
    @Override
    public HashMap<String, String> getProfiles() {
        // Returns the live map, keyed by site name, so callers that modify it change this
        // handler's profiles.
        return this.profile;
    }

    /**
     * Check site global definition of widget
     *
     * @return the widgetExHandler
     */
    @Override
    public DefaultWidgetExHandler getWidgetExHandler() {
        return this.widgetExHandler;
    }

    /**
     * @param widgetExHandler the widgetExHandler to set
     */
    @Override
    public void setWidgetExHandler(DefaultWidgetExHandler widgetExHandler) {
        this.widgetExHandler = widgetExHandler;
    }

    /**
     * Get widget dynamic handler
     *
     * @return the wdDynamicHandler
     */
    @Override
    public Map<String, WidgetDynamicHandler> getWidgetDynamicHandler() {
        return wdDynamicHandler;
    }

    @Override
    public void setWidgetDynamicHandler(String name, WidgetDynamicHandler handler) {
        // Replaces any handler already registered under the same name.
        getWidgetDynamicHandler().put(name, handler);
    }

    /**
     * Update schema instance and cache
     *
     * @param prefix site prefix string
     * @param schema site instance schema string
     */
    public void updateSchema(String prefix, String schema) {
        // An unknown prefix does nothing. A found DTO is stored back under its own key after the
        // schema is set.
        SiteDTO dto = SiteManager.INSTANCE.cache().findByPrefix(prefix);
        if (dto != null) {
            dto.setSchema(schema);
            SiteManager.INSTANCE.cache().setItem(dto.getKey(), dto);
        }
    }

    /**
     * Release all child handlers
     */
    @Override
    public void safetyRelease() {
        // Releases the nine DeployHandler children only. The template, package, page link, UI
        // script and widget extension handlers are not released here.
        getFontHandler().safetyRelease();
        getLessHandler().safetyRelease();
        getMessageHandler().safetyRelease();
        getResourceHandler().safetyRelease();
        getScriptHandler().safetyRelease();
        getThemeHandler().safetyRelease();
        getWidgetHandler().safetyRelease();
        getPageHandler().safetyRelease();
        getProfileHandler().safetyRelease();

    }

    /**
     * Module deploy from jar or folder
     *
     * Deploys the static files of a module (resources, scripts, fonts, messages,
     * themes, widgets and pages) that match the given pattern to the site.
     *
     * @param fCurrent module jar or folder
     * @param deploy remote cache flag passed to every handler
     * @param site site name
     * @param pattern file match pattern
     */
    public final void moduleDeploy(File fCurrent, boolean deploy, String site, String pattern) {
        // An empty plugin leaves each handler's own plugin name in place.
        this.moduleDeploy(fCurrent, deploy, site, pattern, "");
    }

    /**
     * Module deploy from jar or folder
     *
     * Deploys the static files of a module (resources, scripts, fonts, messages,
     * themes, widgets and pages) that match the given pattern to the site.
     *
     * @param fCurrent module jar or folder
     * @param deploy remote cache flag passed to every handler
     * @param site site name
     * @param pattern file match pattern
     * @param plugin special for module name
     */
    public final void moduleDeploy(File fCurrent, boolean deploy, String site, String pattern, String plugin) {
        //将本程序内置的资源文件复制到service里
        DeployHandler resHandler = this.getResourceHandler();
        // Each handler is given the pattern and the remote cache flag, then queried. Every entry
        // is executed with its first three values, and entries with fewer than three values are
        // skipped. The order is resources, scripts, fonts, messages, themes, widgets, then pages.
        resHandler.filePaterns(pattern, fCurrent);
        resHandler.setRemoteCache(deploy);

        Map<String, String[]> resources = resHandler.query(fCurrent, site, pattern, "[1]");
        logger.debug("Resource {} in plugin {} is parsing...", pattern, plugin);
        if (!CollectionUtils.isEmpty(resources)) {
            // The handler's own plugin name is saved here and put back after the loop, so a
            // non-empty plugin applies only for this call.
            String personName = resHandler.getPlugin();
            if (StringUtils.hasLength(plugin)) {
                resHandler.setPlugin(plugin);
            }
            for (String path : resources.keySet()) {
                logger.debug("Resource {} is loading...", path);
                String[] strings = resources.get(path);
                if (strings != null && strings.length >= 3) {
                    resHandler.execute(null, path, site, strings[0], strings[1], strings[2]);
                }
            }
            resHandler.setPlugin(personName);

            resources.clear();
        }

        DeployHandler scriptHandler = this.getScriptHandler();
        scriptHandler.filePaterns(pattern, fCurrent);
        scriptHandler.setRemoteCache(deploy);

        Map<String, String[]> scripts = scriptHandler.query(fCurrent, site, pattern, "[1]");
        logger.debug("Javascript in plugin {} is parsing...", plugin);
        if (!CollectionUtils.isEmpty(scripts)) {
            String personName = scriptHandler.getPlugin();
            if (StringUtils.hasLength(plugin)) {
                scriptHandler.setPlugin(plugin);
            }
            for (String path : scripts.keySet()) {
                logger.debug("Javascript {} is loading...", path);
                String[] strings = scripts.get(path);
                if (strings != null && strings.length >= 3) {
                    scriptHandler.execute(null, path, site, strings[0], strings[1], strings[2]);
                }
            }
            scriptHandler.setPlugin(personName);
            scripts.clear();
        }
        DeployHandler fontHandler = this.getFontHandler();
        fontHandler.filePaterns(pattern, fCurrent);
        fontHandler.setRemoteCache(deploy);

        Map<String, String[]> fonts = fontHandler.query(fCurrent, site, pattern, "[1]");
        logger.debug("Font in plugin {} is parsing...", plugin);
        if (!CollectionUtils.isEmpty(fonts)) {
            String personName = fontHandler.getPlugin();
            if (StringUtils.hasLength(plugin)) {
                fontHandler.setPlugin(plugin);
            }
            for (String path : fonts.keySet()) {
                logger.debug("Font {} is loading...", path);
                String[] strings = fonts.get(path);
                if (strings != null && strings.length >= 3) {
                    fontHandler.execute(null, path, site, strings[0], strings[1], strings[2]);
                }
            }
            fontHandler.setPlugin(personName);

            fonts.clear();
        }

        DeployHandler msgHandler = this.getMessageHandler();
        msgHandler.filePaterns(pattern, fCurrent);
        msgHandler.setRemoteCache(deploy);

        // Unlike the other handlers, the message handler always runs under its own plugin name,
        // even when plugin is given.
        Map<String, String[]> messages = msgHandler.query(fCurrent, site, pattern, "[1]");
        logger.debug("Message in plugin {} is parsing...", plugin);
        if (!CollectionUtils.isEmpty(messages)) {
            for (String path : messages.keySet()) {
                logger.debug("Message {} is loading...", path);
                String[] strings = messages.get(path);
                if (strings != null && strings.length >= 3) {
                    msgHandler.execute(null, path, site, strings[0], strings[1], strings[2]);
                }
            }
            messages.clear();
        }

        DeployHandler themeHandler = this.getThemeHandler();
        themeHandler.filePaterns(pattern, fCurrent);
        themeHandler.setRemoteCache(deploy);

        Map<String, String[]> themes = themeHandler.query(fCurrent, site, pattern, "[1]");
        logger.debug("Theme in plugin {} is parsing...", plugin);
        if (!CollectionUtils.isEmpty(themes)) {
            String personName = themeHandler.getPlugin();
            if (StringUtils.hasLength(plugin)) {
                themeHandler.setPlugin(plugin);
            }
            for (String path : themes.keySet()) {
                logger.debug("Theme {} is loading...", path);
                String[] strings = themes.get(path);
                if (strings != null && strings.length >= 3) {
                    themeHandler.execute(null, path, site, strings[0], strings[1], strings[2]);
                }
            }
            themeHandler.setPlugin(personName);

            themes.clear();
        }

        DeployHandler widgetHandler = this.getWidgetHandler();
        widgetHandler.filePaterns(pattern, fCurrent);
        widgetHandler.setRemoteCache(deploy);

        Map<String, String[]> widgets = widgetHandler.query(fCurrent, site, pattern, "[1]");
        logger.debug("Widget in plugin {} is parsing...", plugin);
        if (!CollectionUtils.isEmpty(widgets)) {
            String personName = widgetHandler.getPlugin();
            if (StringUtils.hasLength(plugin)) {
                widgetHandler.setPlugin(plugin);
            }
            for (String path : widgets.keySet()) {
                logger.debug("Widget {} is loading...", path);
                String[] strings = widgets.get(path);
                if (strings != null && strings.length >= 3) {
                    widgetHandler.execute(null, path, site, strings[0], strings[1], strings[2]);
                }
            }
            widgetHandler.setPlugin(personName);

            widgets.clear();
        }

        DeployHandler pageHandler = this.getPageHandler();
        pageHandler.filePaterns(pattern, fCurrent);
        pageHandler.setRemoteCache(deploy);

        Map<String, String[]> pages = pageHandler.query(fCurrent, site, pattern, "[1]");
        logger.debug("Page in plugin {} is parsing...", plugin);
        if (!CollectionUtils.isEmpty(pages)) {
            String personName = pageHandler.getPlugin();
            if (StringUtils.hasLength(plugin)) {
                pageHandler.setPlugin(plugin);
            }
            for (String path : pages.keySet()) {
                logger.debug("Page {} is loading...", path);
                String[] strings = pages.get(path);
                if (strings != null && strings.length >= 3) {
                    pageHandler.execute(null, path, site, strings[0], strings[1], strings[2]);
                }
            }
            pageHandler.setPlugin(personName);

            pages.clear();
        }

    }

    /**
     * Module callback while site reload the module resources
     *
     * @param jar module name
     */
    public void moduleScan(String jar) {

        // A null result leaves both the module list and defmaps unchanged.
        String[] modules = ModuleExtensionPlugin.moduleBuilder(jar);
        if (modules == null) {
            return;
        }

        // The module list is replaced on every scan. The defmaps entry below is added only once,
        // so a rescan keeps the existing ModuleResDTO.
        ConfigureLoader.INSTANCE.ini().getModules().put(jar, modules);

        if (!this.getDefmaps().containsKey(jar)) {
            // Uses the first two builder values, so the builder must return at least two. The
            // third value starts at zero.
            this.getDefmaps().put(jar, new ModuleResDTO(modules[0], modules[1], 0L));
        }
    }

    /**
     * Build site resources on site initialization
     *
     * @param servletContext ServletContext object
     * @param patterns site pattern
     * @param plugin special for module name
     * @param scan scan flag
     * @return plugin pattern map set where: key=site key
     */
    @Override
    public Map<String, String[]> query(ServletContext servletContext, String patterns, String plugin, boolean scan) {
        if (!StringUtils.hasLength(patterns)) {
            return null;
        }
        // Splits on the '[' and ']' characters, dropping empty tokens, so "demo[abc]" gives
        // {"demo", "abc"}. Token 0 is the site name and token 1 is an optional registered key.
        String[] pattersControls = StringUtils.tokenizeToStringArray(patterns, "[]");
        if (!StringUtils.hasLength(plugin)) {
            // When no plugin is given, the site name stands in for it.
            plugin = pattersControls[0];
        }
        Map<String, String[]> strings = new HashMap<String, String[]>();
        // Fallback key derived from the site name. It is used only when the patterns carry no
        // second token.
        String key = StringUUID.uuid(pattersControls[0]).toString();//默认生成唯一的KEY
        if (pattersControls.length > 1) {
            key = pattersControls[1];//注册站点生成的KEY
        }
        // The result always has exactly one entry: the key maps to {site name, configured script,
        // configured theme}.
        strings.put(key, new String[]{
            pattersControls[0],
            ConfigureLoader.INSTANCE.ini().getScript(),
            ConfigureLoader.INSTANCE.ini().getTheme()
        });
        // For site "demo" this reads "/site/demo.profile" from the web application.
        String sPatten1 = "/site/" + pattersControls[0] + ".profile";
        //Check site profile and collect
        logger.debug("Site profile " + sPatten1 + " loading...");
        InputStream inputStream = null;
        // Defaults to the plugin name, which itself defaults to the site name. Only a "name" entry
        // in the profile file replaces it.
        String profile = plugin;
        // Any failure while reading or parsing an existing profile is logged by the catch; a
        // missing resource is not. The check after the finally block then supplies a minimal
        // profile.
        try {
            inputStream = servletContext.getResourceAsStream(sPatten1);
            // Read with the platform default charset, so non-ASCII text in a profile depends on
            // the JVM setting.
            String profiles = IOUtils.toString(inputStream, Charset.defaultCharset());
            if (StringUtils.hasLength(profiles)) {
                JSONObject item = JSONObject.fromObject(profiles);
                // A missing name is filled in with the site name, and the SiteDTO then keeps the
                // plugin name as its profile value. A name present in the file becomes that value
                // instead.
                if (!item.has("name")) {
                    item.accumulate("name", pattersControls[0]);
                } else {
                    profile = item.getString("name");
                }
                if (!item.has("prefix")) {
                    item.accumulate("prefix", pattersControls[0]);
                } else {
                    // Both branches leave prefix equal to the site name, so a prefix written in
                    // the profile file is always overwritten.
                    item.element("prefix", pattersControls[0]);
                }
                this.getProfiles().put(pattersControls[0], item.toString());
            }
        } catch (Exception ex) {
            if (inputStream != null) {
                logger.warn("Site profile " + sPatten1 + " could not be loaded", ex);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
        }
        //存放Profile
        if (!this.getProfiles().containsKey(pattersControls[0])) {
            // Reached when the profile is absent, empty or unreadable. For site "demo" the stored
            // profile is {"name":"demo"}.
            this.getProfiles().put(pattersControls[0], "{\"name\":\"" + pattersControls[0] + "\"}");
        }
        // The site is registered in the site cache under the same key that is returned in the map.
        SiteDTO siteDTO = new SiteDTO(key, plugin, WebContext.INSTANCE.cache().getWebContext(), profile);
        SiteManager.INSTANCE.cache().setItem(siteDTO.getKey(), siteDTO);
        return strings;
    }

    /**
     * update site data, DO NOT NEED TO UPDATE
     *
     * @param servletContext ServletContext object
     * @param key site key
     * @param fullPath file location
     * @param oldPlugin site name
     * @param orderWords unused
     * @param logic returned together with the key
     * @return key and logic
     */
    @Override
    protected String[] update(ServletContext servletContext, String key, String fullPath, String oldPlugin, String orderWords, String logic) {
        // Nothing is changed; key and logic come back exactly as given.
        return new String[]{key, logic};
    }

    /**
     * remove a file by path
     *
     * @param key site key
     * @param fullPath file location
     * @param oldPlugin site name
     * @param singlePlugin unused
     */
    @Override
    protected void remove(String key, String fullPath, String oldPlugin, String singlePlugin) {
        // Deletes the file only. Caches and registrations are left as they are.
        FileDeployer.fdelete(fullPath);//delete only
    }

    /**
     * 在调用真正网站处理程序之前进行预先的处理
     *
     * @param servletContext ServletContext object
     * @param key site key
     * @param fullPath file location
     * @param oldPlugin site name
     * @param isSingle whether single site plugin
     * @param isRemove whether destroy the resources
     * @return result of the parent execution
     */
    @Override
    public String execute(ServletContext servletContext, String key, String fullPath, String oldPlugin, String isSingle, String isRemove) {
        //注册域
        for (String domain : DispatchManager.INSTANCE.cache().getKeys()) {
            // Each dispatch entry is read by position. [0] must be non-empty, [1] is a boolean
            // flag, [2] is an optional value combined with the site name through uriBuilder, and
            // [3] is a boolean that skips the domain when true.
            String[] dp = DispatchManager.INSTANCE.cache().getItem(domain);
            if (dp != null && dp.length > 0 && StringUtils.hasLength(dp[0])) {
                // Only entries with more than three elements can be skipped. Shorter entries are
                // always registered.
                if (dp.length > 3 && XParamUtils.getBoolean(dp[3])) {
                    continue;
                }
                if (dp.length >= 3) {//输入安全域
                    PageUtil.pageSecurity(dp[0], oldPlugin, PageUtil.makeURI(PageUtil.uriBuilder(oldPlugin, dp[2]), domain), XParamUtils.getBoolean(dp[1]));
                } else {
                    PageUtil.pageSecurity(dp[0], oldPlugin, PageUtil.makeURI(oldPlugin, domain), XParamUtils.getBoolean(dp[1]));
                }
            }
        }
        // The site key is passed in both the key and the path positions, so the fullPath given to
        // this method is never forwarded to the parent.
        return super.execute(servletContext, key, key, oldPlugin, isSingle, isRemove);
    }

    /**
     * 网站CACHE，A cut line symbol
     *
     * @param fullPath file location
     * @return database schema, null by default
     */
    protected String getSchema(String fullPath) {
        // Returns null here. Subclasses may override it to supply a schema for the path.
        return null;
    }

    /**
     * 网站处理
     *
     * @param servletContext ServletContext object
     * @param key site key
     * @param fullPath site direction string
     * @param oldPlugin unused
     * @param isSingle unused
     * @param isRemove unused
     * @return current site
     */
    @Override
    protected final String parser(ServletContext servletContext, String key, String fullPath, String oldPlugin, String isSingle, String isRemove) {

        logger.debug("Building site {} content.. ", fullPath);
        this.beforeContentBuilt(servletContext, SiteManager.INSTANCE.cache().getItem(key));
        /**
         * install and distinct module file
         */
        logger.debug("Load packages from database (if any): {}", fullPath);
        // Package files are copied in before any handler runs, so the handlers below can see them.
        // packageRemove deletes them only after every step in between has returned.
        this.getPackageHandler().packageCopy(fullPath);
        /**
         * Clean up page links
         */
        this.getPageLinkHandler().cleanup(fullPath, new ArrayList<String>(ConfigureLoader.INSTANCE.ini().getModules().keySet()));
        /**
         * Clean up widget extensions
         */
        this.getWidgetExHandler().cleanup(key, new ArrayList<String>(ConfigureLoader.INSTANCE.ini().getModules().keySet()));
        //默认网站资源处理
        logger.debug("Building site content: {}", fullPath);
        // Page links and widget extensions were cleaned up just above against copied lists of the
        // current module names, so later changes to the module map do not affect those cleanups.
        this.resourceParser(servletContext, fullPath, null);
        logger.debug("Building widget custom content ...");
        // Widget extensions are initialised only after resourceParser has returned.
        this.getWidgetExHandler().init(key);
        /**
         * Clean up all package files
         */
        logger.debug("Remove packages after built successed!");
        // The script, font and resource handlers started by resourceParser run on their own
        // threads; they are awaited here before the packages are removed and static deployment
        // starts.
        this.awaitForkedHandlers();
        this.getPackageHandler().packageRemove(fullPath);
        /**
         * Post action
         */
        this.afterContentBuilt(servletContext, SiteManager.INSTANCE.cache().getItem(key));
        logger.debug("Build site content is done!");
        //Static content to disk
        if (WebContext.INSTANCE.cache().localStatic()) {
            // Static deployment covers only script, font, resource, LESS and theme content, and it
            // runs only when local static content is enabled.
            logger.info("Script static content deployment...");
            this.getScriptHandler().staticDeployment(key, this.getScriptHandler().localModules());
            logger.info("Font static content deployment...");
            this.getFontHandler().staticDeployment(key, this.getFontHandler().localModules());
            logger.info("Resource static content deployment...");
            this.getResourceHandler().staticDeployment(key, this.getResourceHandler().localModules());
            logger.info("Less static content deployment...");
            this.getLessHandler().staticDeployment(key, this.getLessHandler().localModules());
            logger.info("Theme static content deployment...");
            this.getThemeHandler().staticDeployment(key, this.getThemeHandler().localModules());
        }
        // Returns the path it was given, unchanged.
        return fullPath;
    }

    /**
     * Do something processing after site building successful
     *
     * @param servletContext ServletContext object
     * @param site site data
     */
    protected void afterContentBuilt(ServletContext servletContext, SiteDTO site) {
    }

    /**
     * 网站处理,Do something processing before site import data
     *
     * @param servletContext ServletContext object
     * @param site site data
     */
    protected void beforeContentBuilt(ServletContext servletContext, SiteDTO site) {
    }

    /**
     * Parse all site resources information
     *
     * @param servletContext ServletContext object
     * @param fullPath site location file string
     * @param extend module name, or empty for all modules
     */
    public final void resourceParser(ServletContext servletContext, String fullPath, String extend) {
        // Handlers run in a fixed order: profile, messages, script, font, resource, LESS, theme,
        // template, widget, page. Script, font and resource are forked, so their "Time spent"
        // measures only the thread start. A non-empty extend limits every handler to that module,
        // while null or empty runs them for all modules.
        long mips0 = System.currentTimeMillis();
        logger.info("Build site profile ...");
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getProfileHandler(), false, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getProfileHandler(), false, servletContext, fullPath, false);
        }
        //计算时间
        long mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
        logger.info("Copy message content to site...");
        //将本程序内置的MSG文件复制到service里
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getMessageHandler(), false, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getMessageHandler(), false, servletContext, fullPath, false);
        }
        //计算时间
        mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
        logger.info("Copy script content to site...");
        //将本程序内置的JS文件复制到service里
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getScriptHandler(), true, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getScriptHandler(), true, servletContext, fullPath, false);
        }
        //计算时间
        mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
        logger.info("Copy fonts content to site...");
        //将本程序内置的字体文件复制到service里
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getFontHandler(), true, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getFontHandler(), true, servletContext, fullPath, false);
        }
        //计算时间
        mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
        logger.info("Copy resources content to site...");
        //将本程序内置的资源文件复制到service里
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getResourceHandler(), true, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getResourceHandler(), true, servletContext, fullPath, false);
        }
        //计算时间
        mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
        logger.info("Build less content of this site...");
        //将本程序内置的CSS文件复制到service里
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getLessHandler(), false, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getLessHandler(), false, servletContext, fullPath, false);
        }
        //计算时间
        mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
        logger.info("Build themes content of this site...");
        //将本程序内置的THEME复制到service里
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getThemeHandler(), false, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getThemeHandler(), false, servletContext, fullPath, false);
        }
        //计算时间
        mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
        logger.info("Copy template content to site...");
        //将本程序内置的模板文件复制到service里
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getTemplateHandler(), false, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getTemplateHandler(), false, servletContext, fullPath, false);
        }
        //计算时间
        mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
        logger.info("Build widgets content of this site...");
        //需要在THEME后进行处理
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getWidgetHandler(), false, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getWidgetHandler(), false, servletContext, fullPath, false);
        }
        //计算时间
        mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
        logger.info("Build pages content of this site...");
        //需要在Widget后进行处理
        if (StringUtils.hasLength(extend)) {
            this.handlerExecution(this.getPageHandler(), false, servletContext, fullPath, extend, false);
        } else {
            this.handlerExecution(this.getPageHandler(), false, servletContext, fullPath, false);
        }
        //计算时间
        mips1 = System.currentTimeMillis() - mips0;
        logger.info("Time spent {}", mips1);
        mips0 = System.currentTimeMillis();
    }

    /**
     * Distribute Remove a contents
     *
     * @param servletContext ServletContext object
     * @param key site key
     * @param fullPath site name
     * @param exist passed through to the content handlers
     */
    @Override
    protected final void parser(ServletContext servletContext, String key, String fullPath, String exist) {
        //删除Message内容
        logger.debug("Remove message content of this site...");
        // Message, script, font and resource content is removed through each handler's own execute
        // with a null path. The remaining handlers go through handlerExecution with force set,
        // always on this thread.
        this.getMessageHandler().execute(servletContext, key, null, fullPath, exist);
        //删除Script内容
        logger.debug("Remove script content of this site...");
        this.getScriptHandler().execute(servletContext, key, null, fullPath, exist);
        //删除Font内容
        logger.debug("Remove font content of this site...");
        this.getFontHandler().execute(servletContext, key, null, fullPath, exist);
        //删除Resource内容
        logger.debug("Remove resources content of this site...");
        this.getResourceHandler().execute(servletContext, key, null, fullPath, exist);
        //删除Less内容
        logger.debug("Remove less content of this site...");
        this.handlerExecution(this.getLessHandler(), false, servletContext, key, true);
        //删除Theme内容
        logger.debug("Remove themes content of this site...");
        this.handlerExecution(this.getThemeHandler(), false, servletContext, key, true);
        //删除Template内容
        logger.debug("Remove templates content of this site...");
        this.handlerExecution(this.getTemplateHandler(), false, servletContext, key, true);
        //删除Widget内容
        logger.debug("Remove widgets content of this site...");
        this.handlerExecution(this.getWidgetHandler(), false, servletContext, key, true);
        //删除Page内容
        logger.debug("Remove pages content of this site...");
        this.handlerExecution(this.getPageHandler(), false, servletContext, key, true);
        //删除Profile字典
        logger.debug("Remove profiles of this site...");
        // Profiles are removed only after every content handler has run.
        this.handlerExecution(this.getProfileHandler(), false, servletContext, key, true);
        //删除站点信息
        logger.debug("Remove site ...");
        // The site entry and its zones leave the caches last, after all handlers have returned.
        SiteManager.INSTANCE.cache().removeItem(key);
        ZoneManager.INSTANCE.cache().removeBySite(key);
    }

    /**
     * Run a handler for the site, in a new thread when forking
     *
     * @param deployHandler site handler
     * @param forking fork thread of process
     * @param servletContext site servlet context
     * @param siteName site name
     * @param force remove flag
     */
    private void handlerExecution(DeployHandler deployHandler, boolean forking, ServletContext servletContext, String siteName, boolean force) {
        if (forking) {
            // The thread is joined only in awaitForkedHandlers, so this method returns before the
            // handler finishes. An exception thrown by the handler does not reach the caller.
            fork(new ThreadDeployProcess(deployHandler, servletContext, siteName, "", force));
        } else {
            // Runs on the calling thread with a null module name, whereas the forked branch passes
            // an empty string.
            new ResourceDeployProcess()
                    .handlerExecution(deployHandler, servletContext, siteName, null, force);
        }
    }

    /**
     * Start a handler process in a new thread that awaitForkedHandlers joins
     */
    private void fork(Runnable process) {
        Thread thread = new Thread(process);
        synchronized (forkedThreads) {
            forkedThreads.add(thread);
        }
        thread.start();
    }

    /**
     * Wait for the forked handler threads started so far
     */
    private void awaitForkedHandlers() {
        List<Thread> threads;
        synchronized (forkedThreads) {
            threads = new ArrayList<Thread>(forkedThreads);
            forkedThreads.clear();
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Run a handler for one module of the site, in a new thread when forking
     *
     * @param deployHandler site handler
     * @param forking fork thread of process
     * @param servletContext site servlet context
     * @param siteName site name
     * @param plugin module name
     * @param force remove flag
     */
    private void handlerExecution(DeployHandler deployHandler, boolean forking, ServletContext servletContext, String siteName, String plugin, boolean force) {
        if (forking) {
            // Same as the whole-site variant, but limited to the given module.
            fork(new ThreadDeployProcess(deployHandler, servletContext, siteName, plugin, force));
        } else {
            new ResourceDeployProcess()
                    .handlerExecution(deployHandler, servletContext, siteName, plugin, force);
        }
    }
}
