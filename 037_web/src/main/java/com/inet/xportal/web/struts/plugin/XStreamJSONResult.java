package com.inet.xportal.web.struts.plugin;

import com.google.gson.internal.Primitives;
import com.inet.xportal.web.annotation.XPortalPluginResult;
import com.inet.xportal.web.data.RedirectSignal;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;
import com.opensymphony.xwork2.inject.Inject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.StrutsStatics;
import org.apache.struts2.json.JSONException;
import org.apache.struts2.json.JSONUtil;
import org.apache.struts2.json.SerializationParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the root object of the value stack to the response as a JSON string.
 */
@XPortalPluginResult(name = "json-xstream")
public class XStreamJSONResult implements Result {
    // --------------------------------------------------------------- Constants

    private static final long serialVersionUID = 8544967075680112549L;
    private static final Logger LOG = LoggerFactory.getLogger(XStreamJSONResult.class);

    // --------------------------------------------------------------- Fields

    private String defaultEncoding = "ISO-8859-1";

    /**
     * A expression used to select the object that should be serialized into
     * JSON.
     */
    private String root;

    /**
     * Flag used to indicate if the JSON should be gzip compressed back to the
     * browser
     */
    private boolean enableGZIP = false;

    /**
     * Flag used to indicate if the JSON should be sent back to the browser with
     * NoCache headers
     */
    private boolean noCache = false;

    /**
     * Flag indicating the JSONResult implementation to wrap the generated JSON
     * output into html textarea for jsonIO plugin etc.
     */
    private boolean wrapWithComments;

    /**
     * Flag indicating the JSONResult implementation to add the prefix
     * "{}&& " for any REST/JSON gets as anti-hijacking measure.
     */
    private boolean prefix;

    /**
     * The content type to use for writing the JSON data back to the browser. If
     * not set it defaults to "application/json".
     */
    private String contentType;

    /**
     * An optional prefix to wrap the comment. Example: &lt;!-- for html text
     * area
     */
    private String wrapPrefix;

    /**
     * An optional suffix to wrap the comment. Example: --&gt; for html text
     * area
     */
    private String wrapSuffix;

    /**
     * Struts injects its struts.i18n.encoding setting, overriding the ISO-8859-1 default.
     */
    @Inject(value = "struts.i18n.encoding")
    public void setDefaultEncoding(String val) {
        this.defaultEncoding = val;
    }

    public String getRoot() {
        return this.root;
    }

    /**
     * Sets the root expression to select the object that should be serialized
     * into JSON.
     * 
     * @param root
     *            an OGNL expression.
     */
    public void setRoot(String root) {
        this.root = root;
    }

    public boolean isEnableGZIP() {
        return enableGZIP;
    }

    /**
     * Tells the interceptor that the JSON result should be compressed using
     * GZIP. The response will only be compressed if the current request
     * includes an "Accept-Encoding" header denoting GZIP as an encoding that
     * the browser supports.
     * 
     * @param enableGZIP
     */
    public void setEnableGZIP(boolean enableGZIP) {
        this.enableGZIP = enableGZIP;
    }

    public boolean isNoCache() {
        return noCache;
    }

    /**
     * Tells the interceptor that the JSON result should be sent back to the
     * browser with additional headers to prevent HTTP caching. Default setting
     * is false.
     * 
     * @param noCache
     */
    public void setNoCache(boolean noCache) {
        this.noCache = noCache;
    }

    public boolean isWrapWithComments() {
        return wrapWithComments;
    }

    /**
     * Tells the interceptor that the JSON result should be wrapped with html
     * textarea comments. Default setting is false. This setting is useful for
     * using JSON plugin like jsonIO which requires the JSON response to be
     * wrapped in html comments.
     * 
     * @param wrapWithComments
     */
    public void setWrapWithComments(boolean wrapWithComments) {
        this.wrapWithComments = wrapWithComments;
    }

    /**
     * Tells the interceptor that the JSON result generated in a REST/JSON style
     * GET should add a prefix "{}&&" as an anti-hijacking mechanism.
     */
    public void setPrefix(boolean prefix) {
        this.prefix = prefix;
    }

    /**
     * The content type to use for writing the JSON data back to the browser. If
     * not set it defaults to "application/json".
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getWrapPrefix() {
        return wrapPrefix;
    }

    /**
     * Sets an optional prefix to wrap the generated JSON output into comments.
     * 
     * @param wrapPrefix
     */
    public void setWrapPrefix(String wrapPrefix) {
        this.wrapPrefix = wrapPrefix;
    }

    public String getWrapSuffix() {
        return wrapSuffix;
    }

    /**
     * Sets an optional suffix to wrap the generated JSON output into comments.
     * 
     * @param wrapSuffix
     */
    public void setWrapSuffix(String wrapSuffix) {
        this.wrapSuffix = wrapSuffix;
    }

    // --------------------------------------------------------- Private Methods

    /**
     * Returns the object that should be used as the root of the JSON
     * serialization process.
     * 
     * @return The root object;
     */
    private Object readRootObject(ActionInvocation invocation) {
        // is there a specified root to serialize?
        if (root != null) {
            // A root expression that resolves to nothing gives null, and execute then writes "{}".
            LOG.debug("Reading the {} object", root);

            // look up the object on the value stack for serialization
            return invocation.getStack().findValue(root);
        }
        // if the root name is not specified, then the top of the stack is the
        // root
        else {
            // With no root configured, whatever sits on top of the value stack is serialized.
            LOG.debug("Reading the top object");

            // use the top object on the stack
            return invocation.getStack().peek();
        }
    }

    /**
     * Output is gzipped only when enableGZIP is set and the request itself accepts gzip.
     */
    private boolean enableGzip(HttpServletRequest req) {
        return enableGZIP && JSONUtil.isGzipInRequest(req);
    }

    /**
     * The injected encoding is used first, then the file.encoding system property, then UTF-8.
     * Only a null value falls through to the next choice.
     */
    protected String getEncoding() {
        String encoding = defaultEncoding;
        // still not defined? let's use the system property
        if (encoding == null) {
            encoding = System.getProperty("file.encoding");
        }

        // still not defined? let's use UTF-8
        if (encoding == null) {
            encoding = "UTF-8";
        }

        return encoding;
    }

    // --------------------------------------------------------- Public Methods
    // --------------------------------------------------------- Life cycle
    // methods

    /**
     * Generates a JSON string from the root object provided, and send it back
     * to the calling browser.
     * 
     * @param invocation
     *            the current execution state.
     */
	public void execute(ActionInvocation invocation) throws Exception {
        ActionContext ctx = invocation.getInvocationContext();
        HttpServletRequest req = (HttpServletRequest) ctx.get(StrutsStatics.HTTP_REQUEST);
        HttpServletResponse resp = (HttpServletResponse) ctx.get(StrutsStatics.HTTP_RESPONSE);
        LOG.debug("XStream json excuting...");
        try {
            Object rootObject = readRootObject(invocation);
            // Both a missing root and a RedirectSignal produce an empty JSON object rather than a
            // serialized value.
            if (rootObject == null || rootObject instanceof RedirectSignal) {
                writeToResponse(resp, "{}", enableGzip(req));
                return;
            }
            writeToResponse(resp, createJSONString(req, rootObject), enableGzip(req));
        } catch (Throwable e) {
            try {
                writeToResponse(resp, "{}", enableGzip(req));
            } catch (Throwable e1) {
            }
        }
    }

    /**
     * Writes the JSON string to the HttpServletResponse.
     * 
     * @param response
     *            the HttpServletResponse object used to return the serialized
     *            JSON object graph.
     * @param gzip
     *            if set to <b>true</b> will gzip the result if the browser
     *            requested it.
     * @throws IOException
     */
    protected void writeToResponse(HttpServletResponse response, String json,
            boolean gzip) throws IOException {

        // The status is sent as 200, SMD output is off, and error code 0 means no error is sent. A
        // null contentType falls back to application/json.
        JSONUtil.writeJSONToResponse(new SerializationParams(response,
                getEncoding(), isWrapWithComments(), json, false, gzip,
                noCache, HttpServletResponse.SC_OK,
                0, prefix,
                contentType, wrapPrefix, wrapSuffix));

    }

    /**
     * @return String
     */
    private String createJSONString(HttpServletRequest req, Object jsonObject) throws JSONException {
    	 if(jsonObject == null){
    		 return "{}";
    	 } else if(jsonObject instanceof String){
    		 // Strings are written as an escaped JSON string literal, so abc becomes "abc".
    		 return JSONUtil.serialize((String) jsonObject, false);
         }; 
         if(Primitives.isPrimitive(jsonObject.getClass())){
         	return XParamUtils.getString(jsonObject);
         }
         return JSONUtils.toString(jsonObject);
    }
}
