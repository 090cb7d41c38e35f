package com.inet.xportal.web.struts.plugin;

import com.inet.xportal.web.annotation.XPortalPluginResult;
import com.inet.xportal.web.util.JSONUtils;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.struts2.json.JSONException;
import org.apache.velocity.context.Context;

/**
 *
 * This is a struts result that is able to render a velocity page. The
 * differences to JsonResult is it parses through velocity. <br/> The velocity
 * file is put as inside result type name. The file content is rendering with
 * context that is created in return json result.
 *
 * <code>
 * &lt;result name="template.mobile"
 * type="json-flutter"&gt;/template/v1/public/default.mobile.jsp&lt;/result&gt;
 * </code>
 */
@XPortalPluginResult(name = "json-flutter")
public class FlutterResult extends MobileResult {

    private static final long serialVersionUID = 1307350151601301555L;

    /**
     * The rendered template output itself, not a wrapper DTO, becomes the root JSON object. The
     * mobile actions argument is not used.
     */
    @Override
    protected String createJSONString(final HttpServletRequest request, final String html, final Context context, final Object actions) throws JSONException {
        final JSONObject rootObject = JSONUtils.toJson(html);
        final Object ctx = context.get("ctx");
        if (ctx != null) {
            // The whole ctx object is stored as is, replacing any "ctx" key the template produced.
            // Without ctx in the context, the template output is sent unchanged.
            rootObject.put("ctx", ctx);
        }
        return JSONUtils.toString(rootObject);
    }
}
