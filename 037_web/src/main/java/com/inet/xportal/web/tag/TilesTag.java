/*
 * A Velocity line directive named "tiles" that turns a tile name into a template path and renders
 * that template inline. The public render reads the first argument and may swap it for a request
 * parameter value. It then finds the current action and takes a tile definition either from the
 * page in the context or from the action's site and page data. getTiles and getTileAttribute turn
 * that definition into a path, and the protected render overload loads and merges the template at
 * that path. The fields action, context, language and tileIDCache hold per-call state shared by
 * these methods, and tileIDCache is cleared at the end of each call; in production mode most
 * failures render nothing instead of throwing.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.TilesManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileAttributeDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.data.TileDefinitionDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.tiles.TilesCtxManager;
import com.inet.xportal.web.util.XParamUtils;
import com.opensymphony.xwork2.ActionContext;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import ognl.OgnlContext;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.velocity.Template;
import org.apache.velocity.app.event.EventHandlerUtil;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.TemplateInitException;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.directive.DirectiveConstants;
import org.apache.velocity.runtime.directive.InputBase;
import org.apache.velocity.runtime.directive.StopCommand;
import org.apache.velocity.runtime.log.Log;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TilesTag
    extends InputBase {
    protected final Logger logger = LoggerFactory.getLogger(TilesTag.class);

    /**
     * page tiles attribute name
     */
    private static final String PAGE_TILES_ATTRIBUTE = "__nested_tiles_pagecontext";

    /**
     * Reset and looked up again by requestActionContext on every render; stays null when neither
     * the Struts context nor the Velocity "context" entry holds an AbstractBaseAction.
     */
    protected AbstractBaseAction action = null;

    /**
     * Velocity context of the current render call, also read by getObject; null until render has
     * run once.
     */
    protected InternalContextAdapter context = null;

    /**
     * Set only when getTileAttribute maps a tile id to a different one; an empty value means there
     * is no TilesCtxManager entry to remove.
     */
    protected String tileIDCache = ""; // tile widget id 缓存,由TilesCtxManager产生

    public String getName() {
        return "tiles";
    }

    public int getType() {
        return DirectiveConstants.LINE;
    }

    /**
     * Resetting the key to empty makes a second call do nothing, so it is safe both after a failed
     * lookup and in render's finally block.
     */
    protected final void tileIDCacheClear() {
        if (StringUtils.hasLength(tileIDCache)) {
            TilesCtxManager.INSTANCE.ctx().removeItem(tileIDCache);
            tileIDCache = "";
        }
    }

    /**
     * Read from the "__lanagueid" context entry on each render; XTilesTag passes it to dynamic
     * widget handlers.
     */
    protected String language;

    protected int maxDepth;

    public void init(RuntimeServices rs, InternalContextAdapter context, Node node)
        throws TemplateInitException {
        super.init(rs, context, node);
        // The nesting limit comes from Velocity's parse directive max depth setting, with a
        // default of 10; zero or less turns off the check in maxDepthExceed.
        maxDepth = rsvc.getInt(RuntimeConstants.PARSE_DIRECTIVE_MAXDEPTH, 10);
    }

    /**
     * Synchronized because the fields written below hold per-call state, so concurrent renders
     * through one instance would otherwise overwrite each other's action, context and cache key.
     */
    public final synchronized boolean render(InternalContextAdapter context, Writer writer, Node node)
        throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {
        logger.debug("{} parse.", getName());

        this.context = context;
        // With no argument, production mode renders nothing and reports success; other modes fail
        // with the template location.
        if (node.jjtGetNumChildren() == 0) {
            if (ConfigureLoader.INSTANCE.production()) {
                return true;
            }

            throw new VelocityException("#" + getName() + "(): argument missing at {} " + Log.formatFileString(this));
        }

        // The first argument is evaluated against the context, so it may be a literal or a
        // reference; a null value is treated like an empty one below.
        Object blockToParse = node.jjtGetChild(0).value(context);
        if (blockToParse == null && rsvc.getLog().isDebugEnabled()) {
            logger.debug("#{}(): null argument at {}", getName(), Log.formatFileString(this));
        }

        String tile_content = blockToParse == null ? null : blockToParse.toString();
        if (!StringUtils.hasLength(tile_content)) {
            if (ConfigureLoader.INSTANCE.production()) {
                return true;
            }

            throw new VelocityException("#" + getName() + "(): the tiles content is required.");
        }

        logger.debug("#{}() with page {}", getName(), tile_content);

        // Must run before the "$" handling and before getTiles, because both read the action
        // field.
        requestActionContext();

        // A leading "$" names a request parameter: "$main" with main=header becomes "header",
        // while a missing or empty parameter leaves plain "main".
        if (tile_content.startsWith("$")) {
            tile_content = tile_content.substring(1);
            if (null != action && action.getRequestParams().containsKey(tile_content)) {
                String ac = XParamUtils.getString(action.getRequestParams().get(tile_content));
                if (StringUtils.hasLength(ac)) {
                    tile_content = ac;
                }
            }
        }

        language = (String) context.get("__lanagueid");

        // The optional second argument is first parsed from its literal text as JSON; if that
        // fails it is evaluated as an ordinary value, so params may be a JSONObject or any other
        // object.
        Object params = null;
        if (node.jjtGetNumChildren() > 1) {
            String param = node.jjtGetChild(1).literal();
            if (StringUtils.hasLength(param)) {
                try {
                    params = JSONObject.fromObject(param);
                } catch (Throwable ig) {
                    params = node.jjtGetChild(1).value(context);
                }
            }
        }

        String tilesContent = "";
        // A page in the context supplies its definition through TilesManager by uuid; without a
        // page, a definition is built from the action's page data and site, which needs a site id.
        PageDTO pageDTO = (PageDTO) context.get("__pageid");
        if (pageDTO == null) {
            if (null == action || !StringUtils.hasLength(action.getSiteID())) {
                if (ConfigureLoader.INSTANCE.production()) {
                    return true;
                }

                throw new VelocityException("#" + getName() + "(): the site context is missing.");
            }

            SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(action.getSiteID());
            tilesContent = getTiles(
                context,
                new TileDefinitionDTO(action.getPageData().getKey(), siteDTO.getBase("/"),
                    "com.inet.xportal.web.struts.interceptor.PageViewPrepaper", ""), action.getSiteID(),
                action.getPageData().getPagePattern(), tile_content, params);
            // getTileAttribute may already have recorded a cache key before the lookup failed, so
            // it is removed before returning or throwing.
            if (!StringUtils.hasLength(tilesContent)) {
                tileIDCacheClear();
                if (ConfigureLoader.INSTANCE.production()) {
                    return true;
                }

                throw new VelocityException("#" + getName() + "(" + tile_content
                    + "): the tiles resource attached from this context is not found!");
            }

            // "OFF" means TilesCtxManager switched the tile off; nothing is rendered and no cache
            // key is left, because getTileAttribute resets it before returning "OFF".
            if ("OFF".equals(tilesContent)) {
                return true;
            }
        } else {
            logger.debug("#" + getName() + "() page {} pattern: {}", pageDTO.getUuid(), pageDTO.getPagePattern());

            TileDefinitionDTO tileDefinitionDTO = TilesManager.INSTANCE.getItem(pageDTO.getUuid());
            if (null == tileDefinitionDTO) {
                if (ConfigureLoader.INSTANCE.production()) {
                    return true;
                }

                throw new VelocityException("#" + getName() + "(" + tile_content + "): the tiles context of "
                    + pageDTO.getUuid() + " page is not supported.");
            }

            tilesContent = getTiles(context, tileDefinitionDTO, pageDTO.getSite(), pageDTO.getPagePattern(),
                tile_content, params);
            if (!StringUtils.hasLength(tilesContent)) {
                tileIDCacheClear();
                if (ConfigureLoader.INSTANCE.production()) {
                    return true;
                }

                throw new VelocityException("#" + getName() + "(" + tile_content
                    + "): the tiles resource attached from this context is not found!");
            }

            if ("OFF".equals(tilesContent)) {
                return true;
            }
        }

        // The finally block clears the cache key even when template rendering throws.
        try {
            return this.render(context, writer, node, tilesContent, tile_content);
        } finally {
            tileIDCacheClear(); // 页面或Tile组件构造完成后，此缓存应移除!!!!!
        }
    }

    /**
     * True once the template name stack has reached maxDepth; for example, with a limit of 10 and
     * 10 names on the stack, render returns false and writes nothing.
     */
    protected boolean maxDepthExceed(InternalContextAdapter context) {
        if (maxDepth > 0) {
            Object[] templateStack = context.getTemplateNameStack();
            if (templateStack.length >= maxDepth) {
                StringBuffer path = new StringBuffer();
                for (int i = 0; i < templateStack.length; i++) {
                    path.append(" > " + templateStack[i]);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Looks first in the Struts action context under "action", then in an OgnlContext stored as
     * "context" in the Velocity context. It must run after render has set this.context, because
     * the fallback reads that field.
     */
    private void requestActionContext() {
        action = null;
        ActionContext actionConext = ServletActionContext.getContext();
        if (null != actionConext && actionConext.getContextMap().containsKey("action")) {
            Object actionObject = actionConext.getContextMap().get("action");
            if (null != actionObject && actionObject instanceof AbstractBaseAction) {
                action = (AbstractBaseAction) actionObject;
            }
        }

        if (null == action && this.context.containsKey("context")) {
            Object context = this.context.get("context");
            if (null != context && context instanceof OgnlContext) {
                OgnlContext ognlContext = (OgnlContext) context;
                if (ognlContext.containsKey("action")) {
                    Object actionObject = ognlContext.get("action");
                    if (null != actionObject && actionObject instanceof AbstractBaseAction) {
                        action = (AbstractBaseAction) actionObject;
                    }
                }
            }
        }
    }

    /**
     * Unchecked cast to the caller's type; returns null before the first render call.
     */
    protected final <T> T getObject(String key) {
        return null == context ? null : (T) context.get(key);
    }

    protected boolean render(InternalContextAdapter context, Writer writer, Node node, String tilesContent,
        String tile_content)
        throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {
        // Include event handlers may rewrite the name or veto it; a null result skips the include
        // quietly and reports success.
        String templateName = EventHandlerUtil.includeEvent(rsvc, context, tilesContent,
            context.getCurrentTemplateName(), getName());
        if (templateName == null) {
            // the template could not be found, but we're ignoring that
            return true;
        }

        if (this.maxDepthExceed(context)) {
            return false;
        }

        Template t = null;
        // In production, load failures end the include with success; runtime failures are logged,
        // and the other failures are silent.
        try {
            t = rsvc.getTemplate(templateName, getInputEncoding(context));
        } catch (ResourceNotFoundException rnfe) {
            if (ConfigureLoader.INSTANCE.production()) {
                return true;
            }

            throw rnfe;
        } catch (ParseErrorException pee) {
            if (ConfigureLoader.INSTANCE.production()) {
                return true;
            }

            throw pee;
        } catch (RuntimeException e) {
            if (ConfigureLoader.INSTANCE.production()) {
                logger.error("#" + getName() + "(" + templateName + "): template load failed.", e);
                return true;
            }

            throw e;
        } catch (Exception e) {
            if (ConfigureLoader.INSTANCE.production()) {
                return true;
            }

            String msg = "Exception rendering #" + getName() + "(" + templateName + ") at "
                + Log.formatFileString(this);
            throw new VelocityException(msg, e);
        }

        // Registers the template as a macro library so that macros it defines are visible to the
        // including template; the list is created and stored on the context when it is absent.
        List macroLibraries = context.getMacroLibraries();
        if (macroLibraries == null) {
            macroLibraries = new ArrayList();
        }
        context.setMacroLibraries(macroLibraries);
        macroLibraries.add(templateName);

        try {
            // The finally block pops the template name and calls postRender, so the name stack
            // stays balanced when rendering fails.
            preRender(context);

            context.pushCurrentTemplateName(templateName);
            SimpleNode root = (SimpleNode) t.getData();
            root.render(context, writer);
        } catch (StopCommand stop) {
            if (!stop.isFor(this)) {
                throw stop;
            }
        } catch (RuntimeException e) {
            if (ConfigureLoader.INSTANCE.production()) {
                logger.error("#" + getName() + "(" + templateName + "): template rendering failed.", e);
                return true;
            }

            throw e;
        } catch (Exception e) {
            if (ConfigureLoader.INSTANCE.production()) {
                logger.error("#" + getName() + "(" + templateName + "): template rendering failed.", e);
                return true;
            }

            String msg = "Exception rendering #" + getName() + "(" + templateName + ") at "
                + Log.formatFileString(this);
            throw new VelocityException(msg, e);
        } finally {
            context.popCurrentTemplateName();
            postRender(context);
        }

        return true;
    }

    /**
     * A value starting with "/" is looked up as a widget name in the site and replaced by its key
     * when found. A value starting with the bracketed secure token becomes a path directly: with
     * token T, "[T]a/b.vm" gives "/a/b.vm" and skips the definition. Any other value goes
     * unchanged to getTileAttribute.
     */
    private String getTiles(InternalContextAdapter context, TileDefinitionDTO definitionDTO, String site,
        String publishPattern, String tile_context, Object params) {
        // 如果通过字符方式配置为url
        boolean related = tile_context.startsWith("/");
        if (related) {
            String id = WidgetManager.INSTANCE.getKeyByName(site, tile_context);
            if (StringUtils.hasLength(id)) {
                tile_context = id;
            }
        } else {
            // 直接通过url方式构造
            if (tile_context.startsWith("[" + ConfigureLoader.INSTANCE.getSecureToken() + "]")) {
                return "/"
                    + tile_context.substring(("[" + ConfigureLoader.INSTANCE.getSecureToken() + "]").length());
            }
        }

        return this.getTileAttribute(context, definitionDTO, site, publishPattern, tile_context, params);
    }

    protected String getTileAttribute(InternalContextAdapter context, TileDefinitionDTO definitionDTO, String site,
        String publishPattern, String key, Object params) {
        final String id = key;
        // The returned list may be the object stored in the request, so additions made below
        // persist for later tiles.
        final List<TileAttributeDTO> nestedTiles = nestedTiles();
        // With JSON params, TilesCtxManager may map the key to another tile id or to "OFF". The
        // resolved widget's nested tiles are then appended to the list, and the list is stored on
        // the request.
        if (null != params && params instanceof JSONObject) {
            this.tileIDCache = "";
            key = TilesCtxManager.INSTANCE.getTileID(action, key, (JSONObject) params);
            logger.debug("Tile {} was changed by new {} tile!", id, key);
            if ("OFF".equalsIgnoreCase(key)) {
                return "OFF";
            }

            // A cache key is recorded only when the id actually changed, so that render can remove
            // it afterwards.
            if (!id.equals(key)) {
                this.tileIDCache = TilesCtxManager.INSTANCE.tileCacheKey(id, action.getFirmPrefix(),
                    action.getMultilangual(), (JSONObject) params);
            }

            // 若页面使用的Website Widget EX时，会出现页面中有多个Widget对应的同一个Tile组件id
            DefaultPageDeployHandler.nestedTiles(site, nestedTiles, WidgetManager.INSTANCE.getItem(key));
            if (null != action && null != action.getHttpServletRequest()) {
                action.getHttpServletRequest().setAttribute(PAGE_TILES_ATTRIBUTE, nestedTiles);
            }
        }

        // 合并定义中的Tile属性与页面中嵌套的Tile属性
        final List<TileAttributeDTO> attributes =
            null != definitionDTO ? new ArrayList<TileAttributeDTO>(definitionDTO.getAttributes())
                : new ArrayList<TileAttributeDTO>();
        if (!CollectionUtils.isEmpty(nestedTiles)) {
            for (TileAttributeDTO tileExDTO : nestedTiles) {
                // Uses TileAttributeDTO's equals, so entries already present are not added a
                // second time.
                if (!attributes.contains(tileExDTO)) { // 向上追加
                    attributes.add(tileExDTO);
                }
            }
        }
        logger.debug("tile attribute size is {}", attributes.size());

        // With no attributes at all, the key is looked up directly as a widget and its web file is
        // used.
        if (CollectionUtils.isEmpty(attributes)) {
            final TileDTO tileDTO = WidgetManager.INSTANCE.getItem(key);
            logger.debug("Load {} TileDTO found: {}", key, tileDTO);
            if (null != tileDTO) {
                return this.getTileAttribute(null == definitionDTO ? "" : definitionDTO.getBase(), key,
                    tileDTO.getWebfile(), site, publishPattern, key);
            }
        } else {
            // The first match wins. An attribute named after the key supplies its value as the
            // file. An attribute named after the original id, before TilesCtxManager changed it,
            // uses the widget file of the changed key.
            for (TileAttributeDTO tileAttributeDTO : attributes) {
                if (tileAttributeDTO.getName().equals(key)) {
                    logger.debug("1) Tile {} is found.", key);
                    return this.getTileAttribute(definitionDTO.getBase(), tileAttributeDTO.getName(),
                        tileAttributeDTO.getValue(), site, publishPattern, key);
                }

                // 动态构造tile id时调用
                if (StringUtils.hasLength(id) && tileAttributeDTO.getName().equals(id)) {
                    final TileDTO tileDTO = WidgetManager.INSTANCE.getItem(key);
                    if (null != tileDTO) {
                        logger.debug("2) Tile {} is found.", key);
                        return this.getTileAttribute(definitionDTO.getBase(), key, tileDTO.getWebfile(), site,
                            publishPattern, key);
                    }
                }
            }

            // 动态生成的Tile
            if (null != action && action.dynamicTile(key)) {
                final TileDTO tileDTO = WidgetManager.INSTANCE.getItem(key);
                if (null != tileDTO) {
                    logger.debug("3) Tile {} is found", key);
                    return this.getTileAttribute(null == definitionDTO ? "" : definitionDTO.getBase(), key,
                        tileDTO.getWebfile(), site, publishPattern, key);
                }
            }
        }

        logger.debug("Nothing is found with {} tile.", key);
        // An empty string tells render that the tile was not found.
        return "";
    }

    private String getTileAttribute(String base, String name, String key, String site, String publishPattern,
        String id) {
        // With a publish pattern, a widget ex found for the site and id replaces the key;
        // otherwise the given key is used.
        if (StringUtils.hasLength(publishPattern)) {
            // 查找父页面中使用了id为key模板组件的Web Widget ID(并非页面扩展组件)
            String webwidget =
                ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetExHandler().findWidgetEx(site, id,
                    publishPattern);
            if (StringUtils.hasLength(webwidget)) {
                key = webwidget;
            }
        }

        return widgetPath(base, key);
    }

    /**
     * Returns the list stored on the request, the same object, or a new empty list when there is
     * no action, request or attribute.
     */
    private List<TileAttributeDTO> nestedTiles() {
        if (null != action && null != action.getHttpServletRequest()) {
            final Object attribute = action.getHttpServletRequest().getAttribute(PAGE_TILES_ATTRIBUTE);
            return null == attribute ? new ArrayList<TileAttributeDTO>() : (List<TileAttributeDTO>) attribute;
        }
        return new ArrayList<TileAttributeDTO>();
    }

    /**
     * Base and key are joined with no separator: base "site/" with key "a.vm" gives "/site/a.vm",
     * and an empty or null base gives "/a.vm".
     */
    public static String widgetPath(String base, String key) {
        return !StringUtils.hasLength(base) ? "/" + key : "/" + base + key;
    }
}
