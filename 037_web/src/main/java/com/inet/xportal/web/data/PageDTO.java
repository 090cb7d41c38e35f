/*
 * Describes one page of a site: its URI, template location, request handling settings, and the
 * variables, data services, widget plugins, controls and menus that callers fill through the live
 * lists and maps returned by the getters. The URL builders start from the page URI plus the
 * extension from XUriManager. They then add an optional context path, a prefix taken from the
 * argument or from the site cached in SiteManager, and a query built from the comma separated
 * param string. cloneWithSite copies the settings into a new instance bound to another site, and
 * basePageDTO reduces the page to the BasePageDTO fields.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.StrutsActionManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.struts.StrutsActionDTO;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.util.CollectionsUtil;
import com.inet.xportal.web.util.PageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

public class PageDTO extends BasePageDTO {

    private final static long serialVersionUID = 5035217400526250013L;

    private final String webfile;
    private String redirectPage;
    private final boolean postMethod;
    /**
     * param holds comma separated query pairs that getPageURL turns into a query string; action
     * names a Struts action that getAction resolves on each call.
     */
    private final String param, action;
    private final boolean transaction;
    private String identifier;
    private String serviceType;
    private String forwardService;
    private String pagePattern;
    private String secure;
    private int xssLevel = 0;
    private boolean scriptDefault = true;
    private final Map<String, Object> mobileParams = new HashMap<>();
    private final List<String> controls = new ArrayList<>();
    private final Map<String, Object> variables;
    private final Map<String, String> xvariables = new HashMap<>();
    private String contextModel;
    private int type = 1;
    private String authType;
    private boolean inherit = false;

    private final Map<String, DataSvcContext> dataservices = new HashMap<>();
    private final List<String> depends = new ArrayList<>();
    private final Map<String, JSONObject> widgetPlugins = new HashMap<>();
    
    private final List<String> widgetPluginsSorted = new ArrayList<>();
    private int scopePage = 0;
    
    private final List<String> tiles = new ArrayList<>();

    private final List<String> menus = new ArrayList<>();
    /** the active menu entry: {menu, item} */
    private String[] menuActive;
    
    /**
     * Creates a page with no module, param, webfile or action, and with transaction and post both
     * false.
     */
    public PageDTO(String site, String uuid, String uri, boolean html) {
        this(site, uuid, uri, html, null, null, null, null, false, false);
    }

    public PageDTO(String site, String uuid, String uri, boolean html, String module, String param, String webfile, String action, boolean transaction, boolean post) {
        super(site, uuid, module, uri, html);
        this.variables = new HashMap<>();
        this.param = param;
        this.webfile = webfile;
        this.action = action;
        this.transaction = transaction;
        this.postMethod = post;
    }

    public String getContextModel() {
        // Falls back to the base request model class name when no context model is set or it is
        // empty.
        return StringUtils.hasLength(contextModel) ? contextModel : "com.inet.xportal.web.model.BaseRequestModel";
    }

    public StrutsActionDTO getAction() {
        // With no action name the result is null and StrutsActionManager is not consulted.
        return StringUtils.hasLength(action) ? StrutsActionManager.INSTANCE.getItem(action) : null;
    }

    public String getKey() {
        return getUuid();
    }

    /**
     * With site "s1" and webfile "home.html" this gives "/site/s1/home.html"; a null webfile
     * appears as the text "null".
     */
    public String webUriPath() {
        return "/site/" + getSite() + "/" + getWebfile();
    }
    public String getResourcePath(String ctx, String site, String module){
        // ctx/site/<site>/images[/<page module>]/<resource>
        String path = "site/"+site+"/"+"images";
        // The page module segment is left out when the module is empty or exactly "_##".
        if(StringUtils.hasLength(getModule()) && !"_##".equals(getModule())){
            path += ("/" + getModule());
        }
        // The resource name passed as module is joined to the images folder first, and the context
        // goes in front after that. So ctx "/app", site "s1", page module "blog" and resource
        // "a.png" pass "site/s1/images/blog" and "a.png" to PageUtil.makeURI, and that result is
        // then joined after "/app".
        return PageUtil.makeURI(ctx, PageUtil.makeURI(path, module));
    }
    public String getPageURL() {
        // Same as getPageURL("", ""): no context is added, and the prefix comes from the cached
        // site.
        return getPageURL("");
    }

    public String getPageURL(String ctx) {
        return getPageURL(ctx, "");
    }
    
    /**
     * Builds the path to the page template: site base + "page/" + [module + "/"] + key + ".ipt".
     *
     * @return the page path of template
     */
    public String getTemplateUri() {
        return getTemplateUri(SiteManager.INSTANCE.cache().getItem(this.getSite()));
    }
    
    public String getTemplateUri(SiteDTO site) {
        // A null site falls back to the SiteManager cache, so a caller that already holds the
        // SiteDTO avoids a second lookup.
        SiteDTO siteDTO = site == null ? SiteManager.INSTANCE.cache().getItem(this.getSite()) : site;
        if (StringUtils.hasLength(getModule()) && !"_##".equals(getModule())) {
            // For site uuid "s1", module "blog" and key "p1" this yields
            // "site/s1/page/blog/p1.ipt"; an empty module or "_##" drops the module folder, giving
            // "site/s1/page/p1.ipt".
            return siteDTO.getBase("/") + "page" + "/" + getModule() + "/" + getKey()+".ipt";
        }
        return siteDTO.getBase("/") + "page" + "/" + getKey()+".ipt";
    }

    public String getPageURL(String ctx, String prefix) {
        // The steps run in a fixed order: extension, then context, then prefix, so the prefix ends
        // up outermost and the query is appended last.
        String result = getUri() + XUriManager.INSTANCE.getExtension();

        if (StringUtils.hasLength(ctx)) {
            result = PageUtil.makeURI(ctx, result);
        }

        // An explicit prefix wins; otherwise the cached site's prefix is used, and when the site
        // is not in the cache no prefix is added.
        if (StringUtils.hasLength(prefix)) {
            result = PageUtil.makeURI(prefix, result);
        } else {
            SiteDTO site = SiteManager.INSTANCE.cache().getItem(getSite());
            if (site != null) {
                result = PageUtil.makeURI(site.getPrefix(), result);
            }
        }

        if (StringUtils.hasLength(getParam())) {
            // A param of "a=1,b=2" becomes "?a=1&b=2".
            result = result + splitQuery(getParam(), "?");
        }

        return result;
    }

    public String getPageURI() {
        // Unlike getPageURL, this adds no context, prefix or query.
        return getUri() + XUriManager.INSTANCE.getExtension();
    }

    /**
     * Only the first piece gets splitFlag and each later piece is joined with "&". Empty pieces
     * are kept, so "a,,b" gives "?a&&b".
     */
    private String splitQuery(String url, String splitFlag) {
        StringBuffer queryUrl = new StringBuffer();

        String[] params = url.split(",");
        for (int i = 0; i < params.length; i++) {
            queryUrl.append(splitFlag).append(params[i]);
            splitFlag = "&";
        }
        return queryUrl.toString();
    }

    public PageDTO clonePage() {
        return cloneWithSite(getSite());
    }

    public PageDTO cloneWithSite(String site) {
        // The final fields have to go through the constructor because they cannot be set
        // afterwards; the collections are then filled through CollectionsUtil.copy into the new
        // instance's own lists and maps.
        PageDTO page = new PageDTO(site, getUuid(), getUri(), isHtmlPage(), getModule(), param, webfile, action, transaction, postMethod);

        CollectionsUtil.copy(page.dataservices, this.dataservices);
        CollectionsUtil.copy(page.variables, this.variables);
        CollectionsUtil.copy(page.xvariables, this.xvariables);
        CollectionsUtil.copy(page.mobileParams, this.mobileParams);
        CollectionsUtil.copy(page.depends, this.depends);
        CollectionsUtil.copy(page.widgetPlugins, this.widgetPlugins);
        CollectionsUtil.copy(page.widgetPluginsSorted, this.widgetPluginsSorted);
        CollectionsUtil.copy(page.controls, this.controls);
        CollectionsUtil.copy(page.menus, this.menus);
        // The menuActive array is shared by reference, not copied, so changing one of its elements
        // affects both pages.
        page.setMenuActive(this.menuActive);

        // tiles and identifier are not carried over and keep their defaults in the copy.
        page.setType(type);
        page.setContextModel(contextModel);
        page.setScopePage(this.scopePage);
        
        page.setAuthType(authType);
        page.setInherit(inherit);
        page.setSecure(secure);
        page.setAuthType(this.authType);
        page.setRedirectPage(this.redirectPage);
        page.setServiceType(this.serviceType);
        page.setForwardService(this.forwardService);
        page.setXssLevel(this.xssLevel);
        page.setScriptDefault(this.scriptDefault);
        page.setPagePattern(this.pagePattern);
        return page;
    }
    public BasePageDTO basePageDTO(){
        // The result is a plain BasePageDTO, so all page-specific settings and collections are
        // dropped.
        return new BasePageDTO(getSite(), getUuid(), getModule(), getUri(), isHtmlPage());
    }
    /**
     * The collection getters return the live instances, so callers change the page state directly
     * through them.
     */
    public List<String> getMenus() {
        return menus;
    }

    public String[] getMenuActive() {
        return menuActive;
    }

    public void setMenuActive(String[] menuActive) {
        this.menuActive = menuActive;
    }

    public String getWebfile() {
        return webfile;
    }

    public String getRedirectPage() {
        return this.redirectPage;
    }

    public boolean isPostMethod() {
        return this.postMethod;
    }

    public String getParam() {
        return param;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getServiceType() {
        return this.serviceType;
    }

    public String getForwardService() {
        return this.forwardService;
    }

    public String getPagePattern() {
        return this.pagePattern;
    }

    public String getSecure() {
        return this.secure;
    }

    public int getXssLevel() {
        return this.xssLevel;
    }

    public boolean isScriptDefault() {
        return this.scriptDefault;
    }

    public Map<String, Object> getMobileParams() {
        return this.mobileParams;
    }

    public List<String> getControls() {
        return this.controls;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public Map<String, String> getXvariables() {
        return xvariables;
    }

    public int getType() {
        return type;
    }

    public String getAuthType() {
        return authType;
    }

    public boolean isTransaction() {
        return transaction;
    }

    public boolean isInherit() {
        return inherit;
    }

    public Map<String, DataSvcContext> getDataservices() {
        return dataservices;
    }

    public List<String> getDepends() {
        return depends;
    }

    public Map<String, JSONObject> getWidgetPlugins() {
        return widgetPlugins;
    }

    public List<String> getWidgetPluginsSorted() {
        return widgetPluginsSorted;
    }

    public int getScopePage() {
        return scopePage;
    }

    public List<String> getTiles() {
        return tiles;
    }    
    
    public void setRedirectPage(String redirectPage) {
        this.redirectPage = redirectPage;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setForwardService(String forwardService) {
        this.forwardService = forwardService;
    }

    public void setPagePattern(String pagePattern) {
        this.pagePattern = pagePattern;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }
    public void setXssLevel(int xssLevel) {
        this.xssLevel = xssLevel;
    }

    public void setScriptDefault(boolean scriptDefault) {
        this.scriptDefault = scriptDefault;
    }

    public void setContextModel(String contextModel) {
        this.contextModel = contextModel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }

    public void setScopePage(int scopePage) {
        this.scopePage = scopePage;
    }

    
    
}
