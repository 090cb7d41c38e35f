/*
 * Turns a parsed page template into live page objects in the portal's shared singleton caches. The
 * five-argument parser renders the template through CloudParserEngine, which fills a
 * PageParserContext. pageMakeup then reads the PageContext found under the page key. From it,
 * pageMakeup registers a Struts action, a PageDTO, a tile definition, dispatch, error and link
 * entries, and security rules. The four-argument parser undoes that work through pageRemove.
 * remoteCache() chooses between the remote and local caches and decides whether security, ACL
 * roles and patterns are applied. The protected hooks are defaults here, for subclasses to
 * override.
 */
package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.DispatchManager;
import com.inet.xportal.web.cache.GlobalErrorManager;
import com.inet.xportal.web.cache.MobileUriManager;
import com.inet.xportal.web.cache.ModelDataManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.PagePatternManager;
import com.inet.xportal.web.cache.RedirectPageManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.StrutsActionManager;
import com.inet.xportal.web.cache.TilesManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.cache.ZoneManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ErrorDTO;
import com.inet.xportal.web.data.LinkPath;
import com.inet.xportal.web.data.ModelDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileAttributeDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.data.TileDefinitionDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.deployer.FileDeployer;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.struts.StrutsActionDTO;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.template.PageContext;
import com.inet.xportal.web.template.PageParserContext;
import com.inet.xportal.web.util.ActionUtils;
import com.inet.xportal.web.util.DependUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.VariableConvertor;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Parsing xportal object of page.
 * These object would be creation:
 * Page content and Struts Action and items of object.
 */
public class DefaultPageDeployHandler extends DeployHandler {

    /**
     * Content that starts with this prefix is taken as a path to an existing page file, and
     * nothing is written. FILE_PROTOCOL_LENGTH (7) is the number of characters contentStorage
     * strips from the front.
     */
    public static final String FILE_PROTOCOL = "file://";
    public static final int FILE_PROTOCOL_LENGTH = FILE_PROTOCOL.length();

    /**
     * Returned by getHandleName, so this handler is selected for deploy items of kind "page".
     */
    public static final String DEPLOY_HANDLE_KEY = "page";

    @Override
    public final String getHandleName() {
        return DEPLOY_HANDLE_KEY;
    }

    /**
     * pageMakeup passes the module name. A result of 0 leaves the PageContext inherit flag as
     * parsed, 1 forces it to true, and any other non-zero value forces it to false.
     */
    protected int inheritMode(String fileName) {
        return 0;
    }

    /**
     * Create redirect page object with preview link.
     *
     * @param pageDTO
     * @param toMPath
     * @param redirectPage
     */
    protected void redirectMapUpdate(PageDTO pageDTO, boolean toMPath, Map<String, Boolean> redirectPage) {
        // For each Struts name, the page's redirect target is overwritten when that name's flag is
        // false, or when no target is set yet. Example: entries a=true then b=false on a page with
        // no target give a after the first pass and b after the second. HTML pages create or
        // update a LinkPath and set either its mobile or its normal path to the page URI. Other
        // pages only add a LinkPath when the name is absent, and leave existing entries untouched.
        if (pageDTO != null && !CollectionUtils.isEmpty(redirectPage)) {
            for (String strutsName : redirectPage.keySet()) {
                if (!redirectPage.get(strutsName) || !StringUtils.hasLength(pageDTO.getRedirectPage())) {
                    pageDTO.setRedirectPage(strutsName);
                }
                if ( pageDTO.isHtmlPage() ) {
                    // A new LinkPath built here still gets the mobile or normal path set just
                    // below before it is stored.
                    LinkPath lp = RedirectPageManager.INSTANCE.map()
                            .contains(strutsName) ? RedirectPageManager.INSTANCE.map().getItem(strutsName) : new LinkPath(pageDTO.getUri(), false);
                    if (toMPath) {
                        lp.setToMPath(pageDTO.getUri());
                    } else {
                        lp.setToPath(pageDTO.getUri());
                    }
                    RedirectPageManager.INSTANCE.map().setItem(strutsName,lp);
                } else {
                    if (!RedirectPageManager.INSTANCE.map().contains(strutsName)) {
                        RedirectPageManager.INSTANCE.map().setItem(strutsName, new LinkPath(pageDTO.getUri(), false));
                    }

                }
            }
        }
    }

    /**
     * Called by pageMakeup only when the context carries a shortcut widget id; it does nothing
     * here.
     */
    protected void shortcutUpdate(PageDTO pageDTO, String shortcutWidgetID) {
    }

    /**
     * Note that the five-argument parser passes the page name in the template position of this
     * call.
     */
    protected PageParserContext parserContext(ServletContext context, SiteDTO siteDTO, String xid, String fileName, String template) {
        return new PageParserContext(fileName, template, xid, siteDTO, context);
    }

    /**
     * Receives the result of pageMakeup, which is null whenever makeup stops early, plus the menu,
     * the description and the rendered HTML.
     */
    protected void business(ServletContext context, PageDTO pageDTO, String menu, String description, String content) {

    }

    /**
     * Default returns null; subclasses may supply a service name.
     */
    public String homeRedirectService() {
        return null;
    }

    /**
     * Create page object and create page content file if existing.
     *
     * @param fileName
     */
    @Override
    protected final String parser(ServletContext context, String siteUuid, String xid, String fileName, String pageName, String template) {
        // With an empty or null template, nothing is rendered and no cache is touched; the id is
        // returned as given.
        if (!StringUtils.hasLength(template)) {
            return xid;
        }
        // An unknown site uuid falls back to the default site, so rendering always has a SiteDTO.
        SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(siteUuid);
        if (siteDTO == null) {
            siteDTO = SiteManager.INSTANCE.getSiteDTO();
        }

        StringWriter writer = new StringWriter();
        PageParserContext ctx = parserContext(context, siteDTO, xid, fileName, pageName);
        try {
            // Rendering the template is what fills ctx with the page map, data services,
            // variables, widgets and the other values pageMakeup reads, so it must run first.
            CloudParserEngine.INSTANCE.cache().parser(ctx, ctx.getContext(), template, writer);
            String pageContent = writer.toString();
            logger.debug("Page {} with html : {}", pageName, pageContent);
            // tilesDefine starts as true here; pageMakeup turns it off for zone and plain JSON
            // pages.
            business(context, pageMakeup(ctx, xid, pageContent, true), ctx.getMenu(), ctx.getDescription(), pageContent);
        } catch (Throwable exp) {
            // Every Throwable, Errors included, is only logged. The id is still returned, so the
            // caller cannot tell a failed deploy from a good one by the return value.
            logger.warn("Page {} parsed fail.", pageName + "[" + fileName + "]", exp);
        } finally {
            // The writer and the parser context are closed whether rendering succeeded or not.
            IOUtils.closeQuietly(writer);
            ctx.close();
        }
        return xid;
    }

    @Override
    protected final void parser(ServletContext context, String siteID, String xid, String fileName) {
        // Removal is keyed by the second argument, which pageRemove looks up as a page id.
        pageRemove(context, siteID);
    }

    protected String contentStorage(PageParserContext ctx, String site, String xid, String content) {
        if (StringUtils.hasLength(content)) {
            if (content.startsWith(FILE_PROTOCOL)) {
                return content.substring(FILE_PROTOCOL_LENGTH);
            }
            return ConfigureLoader.INSTANCE.getFsHandler().writePage(site, ctx.getModule(), xid, content, getModified(site, ctx.getModule(), xid));
        }
        return "";
    }

    /**
     * Create context of page object with content of page.
     *
     * @param ctx         is context of xportal.
     * @param content     is string content of page.
     * @param tilesDefine to create and update TilesManager.
     * @return page object
     */
    public final PageDTO pageMakeup(PageParserContext ctx, String xid, String content, boolean tilesDefine) {
        if (ctx == null) {
            return null;
        }
        // getPageKey decides which of html, zone, mobile, fzone or xhtml holds the page
        // definition.
        String pageKey = getPageKey(ctx);
        logger.debug("Key {} is found.", pageKey);
        if (ctx.getValue(pageKey) != null) {
            // The context value is a map, and the PageContext sits in it under the same key as the
            // map itself.
            PageContext pageContext = (PageContext) ctx.getValue(pageKey).get(pageKey);
            if (pageContext == null) {
                return null;
            }
            // A numeric error code marks an error page. Its content goes to FileDeployer.error and
            // nothing else is registered. Non-numeric error values continue and are handled
            // further down.
            if ( StringUtils.hasLength(pageContext.getError()) && NumberUtils.isNumber(pageContext.getError())) {
                FileDeployer.error(pageContext.getError(), content);
                return null;
            }
            int inherit = inheritMode(ctx.getModule());
            if (inherit != 0) {
                pageContext.setInherit(inherit == 1);
            }
            String site = ctx.getSite().getUuid();
            logger.debug("page ID {} in site {} ", xid, site);
            // Content is stored before the model check, so a page whose model is missing still has
            // its file written.
            String pageFile = contentStorage(ctx, site, xid, content);
            logger.debug("Page file {} with model: {}", pageFile, ctx.getModel());
            ModelDTO modelDTO = getModel(ctx.getModel());
            if (modelDTO == null) {
                logger.warn("Page {} is required {} model which is not implemented!", content, ctx.getModel());
                return null;
            }
            // Action and result set on the page take precedence over the model's defaults.
            String pageAction = StringUtils.hasLength(pageContext.getAction()) ? pageContext.getAction() : modelDTO.getAction();
            logger.debug("Page action class {}", pageAction);
            String pageResult = StringUtils.hasLength(pageContext.getResult()) ? pageContext.getResult() : modelDTO.getResult();
            logger.debug(String.format("page action attached: %s[uri:%s,class: %s, result: %s] ", pageContext.getUri(), pageContext.getName(), pageAction, pageResult));
            // 1: page, 2: zone, 3: json file result
            int type = 1;
            boolean mobile = false;
            // pageResult must be non-null here. Traces: "json-mobile" or "json-flutter" on an html
            // page gives type 1 with mobile set. The same results on a zone or fzone page give
            // type 2. Any other "json…" result gives type 3, or type 2 on a zone page. A non-JSON
            // result on a zone page gives type 2. Types 2 and 3 always turn off tile definition.
            if (pageResult.startsWith("json")) {
                if ("json-mobile".equalsIgnoreCase(pageResult) || "json-flutter".equalsIgnoreCase(pageResult)) {
                    type = 1;
                    mobile = true;
                    if ("zone".equalsIgnoreCase(ctx.getHtml()) || "fzone".equalsIgnoreCase(ctx.getHtml())) {
                        type = 2;
                        tilesDefine = false;
                    }
                } else {
                    type = 3;
                    tilesDefine = false;
                    if ("zone".equalsIgnoreCase(ctx.getHtml()) || "fzone".equalsIgnoreCase(ctx.getHtml())) {
                        type = 2;
                        tilesDefine = false;
                    }
                }
            } else if ("zone".equalsIgnoreCase(ctx.getHtml()) || "fzone".equalsIgnoreCase(ctx.getHtml())) {
                type = 2;
                tilesDefine = false;
            }
            String namespace = ActionUtils.getNamespace(remoteCache(), ctx.getModule());
            logger.debug("Page action {} and type : {}", pageAction, type);
            // The action key is a UUID built only from namespace, action, result and type, not
            // from the page id. Type 3 actions get the fixed target "$$$__" instead of the page
            // id.
            StrutsActionDTO actionDTO = new StrutsActionDTO(namespace, StringUUID.uuid(ActionUtils.actionKey(namespace, pageAction, pageResult, type)).toString(), pageAction, type != 3 ? xid : "$$$__", pageResult);
            logger.debug("Struts action [action:{},result:{}].", actionDTO.getAction(), actionDTO.getResult());
            StrutsActionManager.INSTANCE.setItem(actionDTO.getKey(), actionDTO);
            logger.debug("Create page object {} of file {}", pageContext.getUri(), pageFile);
            PageDTO item = PageManager.INSTANCE.getItem(xid);
            // When a page is already cached under this id, its URI, module and web file are kept,
            // so a redeploy does not move the page even if the template changed them.
            PageDTO pageDTO = new PageDTO(site, xid, item == null ? pageContext.getUri() : item.getUri(),
                    tilesDefine, item == null ? ctx.getModule() : item.getModule(), pageContext.getParam(),
                    item == null ? pageFile : item.getWebfile(), actionDTO.getKey(), pageContext.isTransaction(), pageContext.isPostMethod());
            // The identifier is never left null; an absent one becomes the empty string.
            if (StringUtils.hasLength(ctx.getIdentifier())) {
                pageDTO.setIdentifier(ctx.getIdentifier());
            } else {
                pageDTO.setIdentifier("");
            }
            pageDTO.setPagePattern(pageContext.getPattern());
            pageDTO.setServiceType(pageContext.getServiceType());
            pageDTO.setForwardService(pageContext.getForwardService());
            // The index page gets the HomepageForward service unless the template named its own
            // forward service.
            if ("page/index".equals(pageDTO.getUri()) || "/page/index".equals(pageDTO.getUri())) {
                if (!StringUtils.hasLength(pageDTO.getForwardService())) {
                    pageDTO.setForwardService("HomepageForward");
                }
            }
            pageDTO.setXssLevel(pageContext.getXssLevel());
            pageDTO.setScriptDefault(pageContext.isScriptDefault());
            pageDTO.setSecure(pageContext.getSecure());
            pageDTO.setAuthType(pageContext.getAuthType());
            pageDTO.setInherit(pageContext.isInherit());
            if (!CollectionUtils.isEmpty(ctx.getDependency())) {
                logger.debug("Copy dependencies of data services...");
                pageDTO.getDepends().addAll( ctx.getDependency());
            }
            pageDTO.setType(type);
            pageDTO.setContextModel(ctx.getModel());
            // Two small numbers are packed into one: scope 2 and page 1 give 21. The pair can only
            // be read back while cachePage stays in 0..9.
            pageDTO.setScopePage(ctx.getCacheScope() * 10 + ctx.getCachePage());
            if ( !CollectionUtils.isEmpty(ctx.getWidgetPlugin())) {
                pageDTO.getWidgetPlugins().putAll(ctx.getWidgetPlugin());
            }
            if (!CollectionUtils.isEmpty(ctx.getRedirectPage())) {
                // The mobile flag decides whether the redirect LinkPath gets the mobile path or
                // the normal one.
                redirectMapUpdate(pageDTO, mobile, ctx.getRedirectPage());
            }
            if (StringUtils.hasLength(ctx.getShortcutWidgetID())) {
                shortcutUpdate(pageDTO, ctx.getShortcutWidgetID());
            }
            String uri = pageUri(ctx.getModule(), pageContext.getUri());
            logger.debug("Dispatch page : {}", uri);
            // The dispatch entry is a positional array: secure roles, oauth "y"/"n", page pattern,
            // inherit "y"/"n".
            if (pageContext.isDispatch() && StringUtils.hasLength(uri)) {
                DispatchManager.INSTANCE.cache().setItem(uri, new String[]{pageContext.getSecure(), pageContext.isOauth() ? "y" : "n", pageDTO.getPagePattern(), pageContext.isInherit() ? "y" : "n"});
            }
            // Numeric codes returned earlier, so only non-numeric error names reach here. Only
            // error entries that already exist get the page's site-prefixed URI; unknown names are
            // ignored.
            if (StringUtils.hasLength(pageContext.getError())) {
                logger.debug("Error page {} cache.", pageContext.getError());
                if (GlobalErrorManager.INSTANCE.cache().contains(pageContext.getError())) { // for new errors link page
                    ErrorDTO errorDTO = GlobalErrorManager.INSTANCE.cache().getItem(pageContext.getError());
                    errorDTO.setUri(PageUtil.makeURI(ctx.getSite().getPrefix(), uri));
                    GlobalErrorManager.INSTANCE.cache().setItem(pageContext.getError(), errorDTO);
                }
            }
            // A serial registers a link under the page key. Without one, any link left for this
            // URI from an earlier deploy is removed.
            if (StringUtils.hasLength(pageContext.getSerial())) {
                ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageLinkHandler().register(ctx.getSite().getUuid(),ctx.getModule(), pageContext.getSerial(), pageKey, pageDTO.getUri());
            } else {
                ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageLinkHandler().removeByPage(ctx.getSite().getUuid(), pageDTO.getUri());
            }
            // Page-level data services go in first; widgetCompile later merges widget services
            // into them without replacing them.
            if (ctx.hasKey("dataservice")) {
                logger.debug("page dataservice attached\t.");
                Map<String, DataSvcContext> servicesMap = ctx.getValue("dataservice");
                for (String keyData : servicesMap.keySet()) {
                    DataSvcContext serviceContext = servicesMap.get(keyData);
                    pageDTO.getDataservices().put(keyData, serviceContext);
                }
            }
            if (ctx.hasKey("variable")) {
                logger.debug("page variables.");
                Map<String, String[]> variablesMap = ctx.getValue("variable");
                for (String keyVar : variablesMap.keySet()) {
                    pageVariable(pageDTO, keyVar, variablesMap.get(keyVar));
                }
            }
            // Command parameters are copied only for mobile pages; widget mobile parameters added
            // later never override these.
            if (mobile) {
                if (ctx.hasKey("command")) {
                    Map<String, String> commandMap = ctx.getValue("command");
                    logger.debug("mobile variables {}", commandMap.size());
                    pageDTO.getMobileParams().putAll(commandMap);
                }
            }
            // A tile definition is built only when contentStorage produced a file name.
            if (StringUtils.hasLength(pageFile)) {
                logger.debug("create tile for this page and attributes then update TilesManager.");
                TileDefinitionDTO tiledefs = new TileDefinitionDTO(xid,ctx.getSite().getBase("/"), "com.inet.xportal.web.struts.interceptor.PageViewPrepaper", pageFile);
                if (ctx.hasKey("widget")) {
                    Map<String, String> map = ctx.getValue("widget");
                    // Widgets attached as plugins go through widgetPlugin and are never compiled
                    // or expanded into nested tiles. A widget unknown to WidgetManager gets no
                    // tile attribute, but it can still reach widgetPlugin with a null tile.
                    for (String widget : map.keySet()) {
                        TileDTO tileAttrDTO = WidgetManager.INSTANCE.getItem(widget);
                        if ( pageDTO.getWidgetPlugins().containsKey(widget) ) {
                            widgetPlugin(pageDTO, tileAttrDTO, pageDTO.getWidgetPlugins().get(widget));
                        }
                        if (tileAttrDTO != null) {
                            tiledefs.getAttributes().add(new TileAttributeDTO(widget, tileAttrDTO.getWebfile()));
                            if ( !pageDTO.getWidgetPlugins().containsKey(widget) ) {
                                widgetCompile(pageDTO, tileAttrDTO, mobile);
                                if (!CollectionUtils.isEmpty(tileAttrDTO.getChildrenTiles())) {
                                    List<TileAttributeDTO> list = new ArrayList<>();
                                    // Nested tiles are gathered depth-first, and only attributes
                                    // the definition lacks are added.
                                    nestedTiles(site, list, tileAttrDTO);
                                    for (TileAttributeDTO d : list) {
                                        if (!tiledefs.getAttributes().contains(d)) {
                                            tiledefs.getAttributes().add(d);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The tile is stored before the page, in the cache chosen by remoteCache().
                TilesManager.INSTANCE.cache(remoteCache()).setItem(tiledefs.getKey(), tiledefs);
            }
            PageManager.INSTANCE.cache(remoteCache()).setItem(pageDTO.getKey(), pageDTO);

            String pageURL = pageContext.isInherit() ? pageDTO.getPageURL("", "/*/") : pageDTO.getPageURL();
            logger.debug("Register secure on this page: {}", pageURL);
            String pageURLPatt = null;
            if (StringUtils.hasLength(pageContext.getPattern())) {
                pageURLPatt = pageContext.isInherit() ? pageDTO.getPageURL(pageContext.getPattern(), "/*/") : pageDTO.getPageURL(pageContext.getPattern());
            }
            // Old security for this page's URL, or its pattern URL, is cleared before new rules
            // are applied. A remote cache does this only when secureRemoteMatched holds.
            if (!remoteCache() || secureRemoteMatched(xid, pageDTO.getModule(), pageDTO.getUri())) {
                if (StringUtils.hasLength(pageContext.getPattern())) {
                    CloudSecurityContext.INSTANCE.cache().unregister(pageURLPatt);
                } else {
                    CloudSecurityContext.INSTANCE.cache().unregister(pageURL);
                }
            }
            /* remove the security of this page in all sites. */
            for ( String key : SiteManager.INSTANCE.cache().getKeys()) {
                // The check does not depend on the site, so in the remote, unmatched case every
                // site is skipped. Otherwise each site's prefixed URI, or prefixed pattern URI, is
                // unregistered.
                if ( remoteCache() && !secureRemoteMatched(xid, pageDTO.getModule(), pageDTO.getUri())) {
                    continue;
                }
                SiteDTO oneSite = SiteManager.INSTANCE.cache().getItem(key);
                if (StringUtils.hasLength(pageContext.getPattern())) {
                    CloudSecurityContext.INSTANCE.cache().unregister(PageUtil.makeURI(PageUtil.uriBuilder(oneSite.getPrefix(), pageContext.getPattern()), uri));
                } else {
                    CloudSecurityContext.INSTANCE.cache().unregister(PageUtil.makeURI(oneSite.getPrefix(), uri));
                }
            }
            // Local deploys add ACL roles, then apply security rules, the login form and the page
            // pattern.
            if ( !remoteCache()) {
                if (StringUtils.hasLength(pageContext.getSecure())) {
                    if (!"*".equals(pageContext.getSecure())) {
                        // Roles are split on commas without trimming: "admin,editor" adds two
                        // roles, while "admin, editor" adds " editor" with its leading space. "*"
                        // adds no role.
                        for (String role : pageContext.getSecure().split(",")) {
                            AclManager.INSTANCE.addRole(role, pageDTO.getModule(), ctx.getFunction(), ctx.getDescription());
                        }
                    }
                    // Dispatched pages that do not inherit are secured once per cached site, using
                    // that site's prefix. Other pages are secured only in the deploying site,
                    // using the pattern URL when a pattern is set.
                    if (pageContext.isDispatch() && !pageContext.isInherit()) {
                        for ( String key : SiteManager.INSTANCE.cache().getKeys()) {
                            SiteDTO oneSite = SiteManager.INSTANCE.cache().getItem(key);
                            String oneURI = StringUtils.hasLength(pageContext.getPattern()) ? PageUtil.makeURI(PageUtil.uriBuilder(oneSite.getPrefix(), pageContext.getPattern()), uri) : PageUtil.makeURI(oneSite.getPrefix(), uri);
                            logger.debug("secure this page: {}", oneURI);
                            PageUtil.pageSecurity(pageContext.getSecure(), oneSite.getPrefix(), oneURI, pageContext.isOauth());
                        }
                    } else {
                        String oneURI = StringUtils.hasLength(pageContext.getPattern()) ? pageURLPatt : pageURL;
                        logger.debug("secure this page: {}", oneURI);
                        PageUtil.pageSecurity(pageContext.getSecure(), ctx.getSite().getPrefix(), oneURI, pageContext.isOauth());
                    }
                } else {
                    // A page with no secure roles is registered as the login form only when its
                    // service type is LOGIN_FORM_PAGE.
                    if ( "LOGIN_FORM_PAGE".equals(pageDTO.getServiceType())) {
                        CloudSecurityContext.INSTANCE.cache().loginForm(pageURL);
                    }
                }
                if (StringUtils.hasLength(pageDTO.getPagePattern())) {
                    logger.debug("Pattern {} is applied", pageDTO.getPagePattern());
                    PagePatternManager.INSTANCE.pattern().setPattern(pageDTO.getKey(), pageDTO.getUri(), pageDTO.getPagePattern());
                }
            } else if (StringUtils.hasLength(pageContext.getSecure()) && secureRemoteMatched(xid, pageDTO.getModule(), pageDTO.getUri())) {
                if (pageContext.isDispatch() && !pageContext.isInherit()) {
                    for ( String key : SiteManager.INSTANCE.cache().getKeys()) {
                        SiteDTO oneSite = SiteManager.INSTANCE.cache().getItem(key);
                        String oneURI = StringUtils.hasLength(pageContext.getPattern()) ? PageUtil.makeURI(PageUtil.uriBuilder(oneSite.getPrefix(), pageContext.getPattern()), uri) : PageUtil.makeURI(oneSite.getPrefix(), uri);
                        logger.debug("secure this page: {}", oneURI);
                        PageUtil.pageSecurity(pageContext.getSecure(), oneSite.getPrefix(), oneURI, pageContext.isOauth());
                    }
                } else {
                    String oneURI = StringUtils.hasLength(pageContext.getPattern()) ? pageURLPatt : pageURL;
                    logger.debug("secure this page: {}", oneURI);
                    PageUtil.pageSecurity(pageContext.getSecure(), ctx.getSite().getPrefix(), oneURI, pageContext.isOauth());
                }
            }
            logger.debug("page {} done !.", pageURL);
            return pageDTO;
        } else {
            // Without a map under the page key, nothing is registered and null is returned.
            logger.debug("Page {} is not good as format with key {}.", ctx.getValue("mobile"), pageKey);
        }
        return null;
    }

    /**
     * Walks child tile names depth-first within the site. A child already in the list, as judged
     * by list.contains, is neither added nor descended into again. Names unknown to WidgetManager
     * are skipped.
     */
    public static void nestedTiles(String site, List<TileAttributeDTO> list, TileDTO tileDTO) {
        if (tileDTO != null && !CollectionUtils.isEmpty(tileDTO.getChildrenTiles())) {
            for (String t : tileDTO.getChildrenTiles()) {
                TileDTO tileDTOChildren = WidgetManager.INSTANCE.getByName(site, t);
                if (tileDTOChildren != null) {
                    TileAttributeDTO tileAttr = new TileAttributeDTO(tileDTOChildren.getUuid(), tileDTOChildren.getWebfile());
                    if (!list.contains(tileAttr)) {
                        list.add(tileAttr);
                        nestedTiles(site, list, tileDTOChildren);
                    }
                }
            }
        }
    }

    /**
     * Called by widgetCompile with the page key and each compiled widget's uuid; it does nothing
     * here.
     */
    protected void relationship(String key, String value) {
    }

    /**
     * Returns "" by default, which makes secureRemoteMatched false for every page.
     */
    protected String remoteApplication(String xid, String fileName, String template) {
        return "";
    }

    /**
     * Page require to secure (related with the other remote application) or not.
     */
    protected final boolean secureRemoteMatched(String xid, String fileName, String template) { // remoteCache is true.
        // True only when the hook names an application and that name is in the multi-application
        // set of the web context.
        String tmpApp = remoteApplication(xid, fileName, template);
        return StringUtils.hasLength(tmpApp) && WebContext.INSTANCE.cache().getMultiapp().size() > 0 && WebContext.INSTANCE.cache().getMultiapp().contains(tmpApp);
    }

    /**
     * Called for each widget attached as a plugin, with the plugin's JSON description; it does
     * nothing here.
     */
    protected void widgetPlugin(PageDTO pageDTO, TileDTO tileDTO, JSONObject attachZone) {
    }

    /**
     * Remove all object of page associated.
     *
     * @param id file name.
     * @return page object that removed.
     */
    protected final PageDTO pageRemove(ServletContext context, String id) {
        // The page is looked up in the cache remoteCache() selects. A remote miss falls back to
        // the local cache, and if neither holds it, null is returned with nothing removed.
        PageDTO pageDTO = PageManager.INSTANCE.cache(remoteCache()).getItem(id);
        if (pageDTO == null) {
            if (remoteCache()) {
                pageDTO = PageManager.INSTANCE.cache(false).getItem(id);
            }
            if (pageDTO == null) {
                return null;
            }
        }
        logger.debug("pageRemove site {} and module {}", pageDTO.getSite(), pageDTO.getModule());
        // Security, the stored file, the tile and page entries (both caches when remote), the
        // zone, the pattern, the mobile URI and the page link are all removed for the page's site
        // and URI.
        CloudSecurityContext.INSTANCE.cache().unregister(pageDTO.getPageURL());
        ConfigureLoader.INSTANCE.getFsHandler().deletePage(pageDTO.getSite(), pageDTO.getModule(), id);
        TilesManager.INSTANCE.cache(remoteCache()).removeItem(id);
        PageManager.INSTANCE.cache(remoteCache()).removeItem(id);
        if (remoteCache()) {
            TilesManager.INSTANCE.cache(false).removeItem(id);
            PageManager.INSTANCE.cache(false).removeItem(id);
        }
        ZoneManager.INSTANCE.cache().removeItem(pageDTO.getSite(), pageDTO.getUri());
        PagePatternManager.INSTANCE.pattern().removePattern(id);
        MobileUriManager.INSTANCE.urls().removeItem(pageDTO.getUri());
        ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageLinkHandler().removeByPage(pageDTO.getSite(), pageDTO.getUri());
        return pageDTO;
    }

    public static final ModelDTO getModel(String modelName) {
        return ModelDataManager.INSTANCE.getModel(modelName);
    }

    /**
     * No module, "_##" or "xportal" give prefix "/"; any other module gives "/module/". Example:
     * module "shop" and uri "cart" give "/shop/cart" plus the extension. A uri ending in "/" loses
     * its first character: "/cart/" becomes "/shop/cart/". uri must be non-null.
     */
    public static String pageUri(String modelName, String uri) {
        String modulePref = StringUtils.hasLength(modelName) ? (!"_##".equals(modelName) && !"xportal".equals(modelName) ? "/" + modelName + "/" : "/") : "/";
        String fullUri = "";
        if (uri.endsWith("/")) {
            fullUri = modulePref + uri.substring(1);
        } else {
            fullUri = modulePref + uri;
        }
        return fullUri + XUriManager.INSTANCE.getExtension();
    }

    /**
     * values must hold at least one element. Several values are stored as the raw array, and the
     * first is queued as a dependency. A single value is stored after VariableConvertor converts
     * it.
     */
    public static void pageVariable(PageDTO pageDTO, String var, String values[]) {
        if (values.length > 1) {
            pageDTO.getVariables().put(var, values);
            DependUtil.dependQueue(values[0], pageDTO.getDepends());
        } else {
            Object objvalue = VariableConvertor.getValue(values[0]);
            pageDTO.getVariables().put(var, objvalue);
        }
    }

    /**
     * Widget that dependence of page object.
     *
     * @param pageDTO
     * @param widget
     * @param mobile
     */
    public void widgetCompile(PageDTO pageDTO, TileDTO widget, boolean mobile) {
        // Data services and dependencies are merged first. Widget variables then pass through
        // pageVariable, which replaces same-named page variables. Widget mobile parameters fill
        // only the keys the page lacks.
        widgetCompile(pageDTO, widget);
        if (widget != null && pageDTO != null) {
            relationship(pageDTO.getKey(), widget.getUuid());
            if (!CollectionUtils.isEmpty(widget.getVariables())) {
                for (String var : widget.getVariables().keySet()) {
                    pageVariable(pageDTO, var, widget.getVariables().get(var));
                }
            }
            if (mobile) {
                for (String val : widget.getMobileParams().keySet()) {
                    if (!pageDTO.getMobileParams().containsKey(val)) {
                        pageDTO.getMobileParams().put(val, widget.getMobileParams().get(val));
                    }
                }
            }
            if (CollectionUtils.isEmpty(widget.getChildrenTiles())) {
                return;
            }
            // pageDTO.getTiles() acts as the visited set, so each child tile name is compiled at
            // most once per page. This also stops repeated descent when tiles refer to each other.
            for (String tileName : widget.getChildrenTiles()) {
                if (!pageDTO.getTiles().contains(tileName)) {
                    TileDTO single = WidgetManager.INSTANCE.getByName(pageDTO.getSite(), tileName);
                    if (single != null) {
                        pageDTO.getTiles().add(tileName);
                        widgetCompile(pageDTO, single, mobile);
                    }
                }
            }
        }
    }

    /**
     * Compile widget data service.
     *
     * @param pageDTO
     * @param widget
     */
    public static void widgetCompile(PageDTO pageDTO, TileDTO widget) {
        // A service the page already has keeps its own variables and gains only missing ones from
        // the widget. A service the page lacks is added as the widget's own DataSvcContext object.
        if (!CollectionUtils.isEmpty(widget.getDataservices())) {
            for (String svc : widget.getDataservices().keySet()) {
                DataSvcContext svcDTO = widget.getDataservices().get(svc);
                if (pageDTO.getDataservices().containsKey(svc)) {
                    if (!CollectionUtils.isEmpty(svcDTO.getVariables())) {
                        DataSvcContext pageSvc = pageDTO.getDataservices().get(svc);
                        for (String var : svcDTO.getVariables().keySet()) {
                            if (!pageSvc.getVariables().containsKey(var)) {
                                pageSvc.getVariables().put(var, svcDTO.getVariables().get(var));
                            }
                        }
                    }
                } else {
                    pageDTO.getDataservices().put(svc, svcDTO);
                }
            }
        }
        // Each widget dependency path is queued into the page's dependencies through DependUtil.
        if (!widget.getDepends().isEmpty()) {
            for (String path : widget.getDepends()) {
                DependUtil.dependQueue(path, pageDTO.getDepends());
            }
        }
    }

    /**
     * Return keyPage of context
     *
     * @param ctx
     * @return
     */
    public static String getPageKey(PageParserContext ctx) {
        // Checked in order html, zone, mobile, fzone, with xhtml as the default. A context holding
        // both zone and mobile therefore yields zone.
        String key = "xhtml";
        if (ctx.hasKey("html")) {
            key = "html";
        } else if (ctx.hasKey("zone")) {
            key = "zone";
        } else if (ctx.hasKey("mobile")) {
            key = "mobile";
        } else if (ctx.hasKey("fzone")) {
            key = "fzone";
        }

        return key;
    }


}
