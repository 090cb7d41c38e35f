/*
 * Renders a Velocity template into a string and sends it to the client inside a JSON document
 * rather than as a page. doExecute sets up a JSP page context when needed and takes the shared
 * engine and velocity manager from StrutsContext. It resolves the location through PageManager,
 * merges the template, then hands the text and the page's mobile actions to createJSONString and
 * writes the result with JSONUtil. findPage stores the found page in the Velocity context under
 * "__pageid", which getMobileAction reads later, so findPage must run first. Subclasses can
 * replace createJSONString, getTemplate or createContext to change the output.
 */
package com.inet.xportal.web.struts.plugin;

import com.inet.xportal.web.annotation.XPortalPluginResult;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.data.ContextDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.struts.StrutsContext;
import com.inet.xportal.web.util.JSONUtils;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.util.ValueStack;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import org.apache.shiro.util.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.StrutsStatics;
import org.apache.struts2.json.JSONException;
import org.apache.struts2.json.JSONUtil;
import org.apache.struts2.json.SerializationParams;
import org.apache.struts2.result.StrutsResultSupport;
import org.apache.struts2.views.JspSupportServlet;
import org.apache.struts2.views.velocity.VelocityManager;
import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.jasig.cas.client.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This is a struts result that is able to render a velocity page. The
 * differences to JsonResult is it parses through velocity. <br/> The velocity
 * file is put as inside result type name. The file content is rendering with
 * context that is created in return json result.
 *
 * <code>
 * &lt;result name="template.mobile"
 * type="json-mobile"&gt;/template/v1/public/default.mobile.jsp&lt;/result&gt;
 * </code>
 */
@XPortalPluginResult(name = "json-mobile")
public class MobileResult extends StrutsResultSupport {

    private static final long serialVersionUID = 4645024094587515560L;

    /**
     * Logger Object
     */
    private final Logger logger = LoggerFactory.getLogger(MobileResult.class);

    /**
     * Default encoding
     */
    private String defaultEncoding;

    /**
     * JspFactory
     */
    private JspFactory jspFactory = JspFactory.getDefaultFactory();

    /**
     * enableGZIP
     */
    private boolean enableGZIP = false;
    /**
     * noCache
     */
    private boolean noCache = false;
    /**
     * wrapWithComments
     */
    private boolean wrapWithComments;

    /**
     * prefix
     */
    private boolean prefix;
    /**
     * contentType
     */
    private String contentType;

    /**
     * wrapPrefix
     */
    private String wrapPrefix;

    /**
     * wrapSuffix
     */
    private String wrapSuffix;

    /**
     * Constructs a new MobileResult.
     */
    public MobileResult() {
        super();
    }

    /**
     * Constructs a new MobileResult with a given location as the template.
     *
     * @param location template
     */
    public MobileResult(final String location) {
        super(location);
    }

    /**
     * @param encoding
     */
    @Inject("struts.i18n.encoding")
    public void setDefaultEncoding(final String encoding) {
        defaultEncoding = encoding;
    }

    /**
     * @param manager
     */
    @Inject
    public void setVelocityManager(final VelocityManager manager) {
        // Injected by Struts; the manager goes into the shared StrutsContext singleton, which
        // initializes it with the servlet context and, when no engine exists yet, adopts its
        // engine and loads the tag directives, so all results render with that one engine.
        StrutsContext.INSTANCE.context().setVelocityManager(manager, ServletActionContext.getServletContext());
    }

    /**
     * Return default encoding.
     *
     * @return encoding
     */
    protected String getEncoding() {
        // A missing or empty struts.i18n.encoding falls back to UTF-8, so this never returns null
        // or empty.
        String encoding = defaultEncoding;

        if (!StringUtils.hasLength(encoding)) {
            encoding = "UTF-8";
        }

        return encoding;
    }

    /**
     * @return noCache
     */
    public boolean isNoCache() {
        return noCache;
    }

    /**
     * @param noCache the noCache to set
     */
    public void setNoCache(final boolean noCache) {
        this.noCache = noCache;
    }

    /**
     * @return enableGZIP
     */
    public boolean isEnableGZIP() {
        return enableGZIP;
    }

    /**
     * @param enableGZIP the enableGZIP to set
     */
    public void setEnableGZIP(final boolean enableGZIP) {
        this.enableGZIP = enableGZIP;
    }

    /**
     * @return the wrapWithComments
     */
    public boolean isWrapWithComments() {
        return wrapWithComments;
    }

    /**
     * @param wrapWithComments the wrapWithComments to set
     */
    public void setWrapWithComments(final boolean wrapWithComments) {
        this.wrapWithComments = wrapWithComments;
    }

    /**
     * @param prefix the prefix to set
     */
    public void setPrefix(final boolean prefix) {
        this.prefix = prefix;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the wrapPrefix
     */
    public String getWrapPrefix() {
        return wrapPrefix;
    }

    /**
     * @param wrapPrefix the wrapPrefix to set
     */
    public void setWrapPrefix(final String wrapPrefix) {
        this.wrapPrefix = wrapPrefix;
    }

    /**
     * @return the wrapSuffix
     */
    public String getWrapSuffix() {
        return wrapSuffix;
    }

    /**
     * @param wrapSuffix the wrapSuffix to set
     */
    public void setWrapSuffix(final String wrapSuffix) {
        this.wrapSuffix = wrapSuffix;
    }

    private boolean enableGzip(final HttpServletRequest request) {
        // Gzip is used only when it is enabled on the result and the request itself signals gzip
        // support; either one alone leaves the output uncompressed.
        return enableGZIP && JSONUtil.isGzipInRequest(request);
    }

    /**
     * Resolves a result location to a template path: a name known to PageManager yields that
     * page's web URI, and a clone of the page is put into the context under "__pageid"; any other
     * name is returned unchanged and loaded directly as a template path.
     */
    private String findPage(final String pageName, final Context context) {
        logger.debug("Finding page {} from Page manager", pageName);
        final PageDTO newDto = PageManager.INSTANCE.getItem(pageName);
        if (newDto != null) {
            context.put("__pageid", newDto.clonePage());
            logger.debug("Page {} is found with uri {}", pageName, newDto.webUriPath());
            return newDto.webUriPath();
        }
        return pageName;

    }

    /**
     * For each control of the page stored by findPage, takes its mobile parameter if one exists,
     * keyed by control name; controls without one are left out. Example: controls [a, b] with
     * mobile params {b: x} give {b: x}. Returns null when no page was found, so the JSON then
     * carries no actions.
     */
    private Object getMobileAction(final Context context) {
        final PageDTO item = (PageDTO) context.get("__pageid");
        if (item != null) {
            logger.debug("Mobile parameter {}", item.getMobileParams().size());
            final Map<String, Object> actions = new HashMap<>();
            for (final String control : item.getControls()) {
                if (item.getMobileParams().containsKey(control)) {
                    actions.put(control, item.getMobileParams().get(control));
                }
            }
            return actions;
        }
        return null;
    }

    @Override
    public void doExecute(final String location, final ActionInvocation invocation) throws Exception {
        final ValueStack stack = ActionContext.getContext().getValueStack();
        final HttpServletRequest req = ServletActionContext.getRequest();
        final HttpServletResponse res = ServletActionContext.getResponse();

        final JspSupportServlet servlet = JspSupportServlet.jspSupportServlet;
        boolean validPageContext = false;
        PageContext pageContext = (PageContext) ActionContext.getContext()
                .get(StrutsStatics.PAGE_CONTEXT);

        // A page context is built only when the action context lacks one and the JSP support
        // servlet is available; validPageContext records that this method created it, so the
        // finally block releases only its own context, never one supplied from elsewhere.
        if (pageContext == null && servlet != null) {
            pageContext = jspFactory.getPageContext(
                    servlet, req, res, null, true,
                    8192, true);
            ActionContext.getContext().put(StrutsStatics.PAGE_CONTEXT, pageContext);
            validPageContext = true;
        }

        // The template is merged into memory because its text becomes a JSON field, not the
        // response body.
        final Writer writer = new StringWriter();

        try {
            final String encoding = getEncoding();
            logger.debug("Encoding is {}", encoding);
            // The type defaults to application/json and, since getEncoding never returns null,
            // always gets a charset suffix: with nothing configured the type becomes
            // application/json;charset=UTF-8. The value is written back into the contentType field
            // that writeToResponse also reads.
            if (!StringUtils.hasLength(contentType)) {
                contentType = "application/json";
            }
            if (encoding != null) {
                contentType = contentType + ";charset=" + encoding;
            }

            final VelocityEngine vengine = StrutsContext.INSTANCE.engineInit();

            logger.debug("Create Velocity context.");
            // The context comes from the velocity manager held by StrutsContext, so
            // setVelocityManager must have stored one before the first render.
            final Context context = createContext(StrutsContext.INSTANCE.context().getVelocityManager(), stack,
                    req,
                    res);
            // This must run on the same context before getMobileAction below, which reads the page
            // that findPage stores there.
            final String locationStr = findPage(location, context);
            logger.debug("Load template : {}", locationStr);
            final Template t = getTemplate(vengine, locationStr, encoding);
            res.setContentType(contentType);

            logger.debug("Merge template content with type {}.", contentType);
            t.merge(context, writer);

            logger.debug("Flush content.");
            writer.flush();

            final String jsonString = createJSONString(req, writer.toString(), context, getMobileAction(context));
            writeToResponse(res, jsonString, enableGzip(req));
        } catch (final Exception e) {
            logger.error("Unable to render:", e);
            throw e;
        } finally {
            IOUtils.closeQuietly(writer);
            if (validPageContext) {
                jspFactory.releasePageContext(pageContext);
            }
        }
    }

    /**
     * Build up a json string here
     *
     * @param request
     * @param templateName rendered template content
     * @param context
     * @param extAction
     * @return
     * @throws JSONException
     */
    protected String createJSONString(final HttpServletRequest request, final String templateName, final Context context,
            final Object extAction) throws JSONException {
        // The DTO holds the rendered text as html, the mobile actions, and a ctx map that is
        // filled only when the Velocity context has a "ctx" entry, which is read as a ContextDTO.
        final MobileActionDTO rootDTO = new MobileActionDTO(templateName, extAction);
        final Object ctx = context.get("ctx");
        if (ctx != null) {
            final ContextDTO ctxDTO = (ContextDTO) ctx;
            rootDTO.getCtx().put("alias", ctxDTO.alias());
            rootDTO.getCtx().put("usercode", ctxDTO.usercode());
            rootDTO.getCtx().put("language", ctxDTO.getLanguage());
            rootDTO.getCtx().put("path", ctxDTO.getPath());
            // Both site and prefix are read from the site object of the context entry.
            rootDTO.getCtx().put("site", ctxDTO.getSite().getUuid());
            rootDTO.getCtx().put("prefix", ctxDTO.getSite().getPrefix());
        }

        return JSONUtils.toString(rootDTO);
    }

    protected void writeToResponse(final HttpServletResponse response, final String json, final boolean enableGzip)
            throws IOException {
        // Passes the JSON to the Struts writer with this result's encoding, comment wrapping,
        // cache, prefix and wrap settings, gzip as decided by enableGzip, and status 200.
        JSONUtil.writeJSONToResponse(new SerializationParams(response, getEncoding(), isWrapWithComments(), json, false,
                enableGzip, noCache, HttpServletResponse.SC_OK, 0, prefix, contentType, wrapPrefix, wrapSuffix));
    }

    /**
     *
     * @param engine
     * @param location
     * @param encoding
     * @return the loaded template
     * @throws Exception
     */
    protected Template getTemplate(final VelocityEngine engine, final String location, final String encoding)
            throws Exception {
        return engine.getTemplate(location, encoding);
    }

    /**
     *
     * @param vm
     * @param stack
     * @param request
     * @param response
     * @return
     */
    protected Context createContext(final VelocityManager vm, final ValueStack stack, final HttpServletRequest request,
            final HttpServletResponse response) {
        return vm.createContext(stack, request, response);
    }

    /**
     * Root object serialized by createJSONString; its ctx map starts empty for each instance and
     * is filled afterwards through getCtx.
     */
    class MobileActionDTO {
        /**
         * html
         */
        private final String html;
        /**
         * actions
         */
        private final Object actions;

        private final Map<String, Object> ctx = new HashMap<>();

        /**
         *
         * Construct a new instance.
         *
         * @param html
         * @param actions
         */
        public MobileActionDTO(final String html, final Object actions) {
            this.html = html;
            this.actions = actions;
        }

        /**
         * @return html
         */
        public String getHtml() {
            return html;
        }

        /**
         * @return actions
         */
        public Object getActions() {
            return actions;
        }

        /**
         * @return the ctx
         */
        public Map<String, Object> getCtx() {
            return ctx;
        }

    }
}
