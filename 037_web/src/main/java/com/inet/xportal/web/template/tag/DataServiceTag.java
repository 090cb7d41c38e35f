/*
 * Implements the dataservice directive, which declares a data service for the page. It stores a
 * DataSvcContext under the service name in this tag's variable map in the parser context. The
 * context is taken from an earlier tag in the same parse, otherwise from AnnotationScanner,
 * otherwise created fresh. An optional second argument, a JSON object, overrides expiry, scope,
 * page and application, queues dependencies, and is kept as the variables for the service or for
 * its mock tag. Nothing is written to the output.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.util.DependUtil;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class DataServiceTag extends BaseTag
{
    public static final String SERVICE_DEFINED_DEPEND      = "depend";

    public static final String SERVICE_DEFINED_EXPIRED     = "expired";

    public static final String SERVICE_DEFINED_SCOPE       = "scope";

    public static final String SERVICE_DEFINED_PAGE        = "page";

    public static final String SERVICE_DEFINED_APPLICATION = "application";

    @Override
    public String getName()
    {
        return "dataservice";
    }

    @Override
    protected void render(final List<String> parameter, final String body, final ParserContext pctx, final Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        if (CollectionUtils.isEmpty(parameter))
        {
            return;
        }

        // An argument of the form name#tag splits into service and mock tag: "orders#empty" gives
        // service orders and mock tag empty. A '#' at index 0 does not split.
        String dataSvc = (String) this.parameter(0);
        String mocktag = "";
        int i = dataSvc.indexOf("#");
        if (i > 0)
        {
            mocktag = dataSvc.substring(i + 1);
            dataSvc = dataSvc.substring(0, i);
        }

        // Service names ctx and themes, in any case, are ignored.
        if ("ctx".equalsIgnoreCase(dataSvc) || "themes".equalsIgnoreCase(dataSvc))
        {
            return;
        }

        final Map<String, Object> variables = this.getParserVariables(pctx);

        DataSvcContext ctx = null;

        // Reusing the stored context lets repeated tags for one service add entries under
        // different mock tags.
        if (variables.containsKey(dataSvc))
        {
            ctx = (DataSvcContext) variables.get(dataSvc);
        }
        else
        {
            ctx = AnnotationScanner.getDataSvcContext(dataSvc);
        }

        if (ctx == null)
        {
            ctx = new DataSvcContext();
        }

        // The second argument's source text is parsed as JSON. Without it, the service's own entry
        // is reset to an empty JSON object.
        if (parameter.size() >= 2)
        {
            this.scopeOverried(pctx, ctx, JSONObject.fromObject(parameter.get(1)), dataSvc, mocktag);
        }
        else
        {
            ctx.getVariables().put(dataSvc, new JSONObject());
        }

        // Written back so that a map newly created by getParserVariables is kept.
        variables.put(dataSvc, ctx);

        this.setParserVariables(pctx, variables);
    }

    /**
     * Each recognised key is removed from the JSON before it is stored, so only the remaining keys
     * become the service variables. Expired is floored at 0, and scope and page are clamped to
     * 0..2: scope 5 becomes 2 and -1 becomes 0.
     */
    protected final void scopeOverried(final ParserContext pctx, final DataSvcContext ctx, final JSONObject json,
            final String dataSvc, final String mocktag)
    {
        if (JSONUtils.hasKey(json, DataServiceTag.SERVICE_DEFINED_EXPIRED))
        {
            ctx.setExpired(Math.max(0, XParamUtils.getInteger(json.remove(DataServiceTag.SERVICE_DEFINED_EXPIRED))));
        }
        if (JSONUtils.hasKey(json, DataServiceTag.SERVICE_DEFINED_SCOPE))
        {
            ctx.setScope(Math.max(Math.min(2, XParamUtils.getInteger(json.remove(DataServiceTag.SERVICE_DEFINED_SCOPE))),
                    0));
        }
        if (JSONUtils.hasKey(json, DataServiceTag.SERVICE_DEFINED_PAGE))
        {
            ctx.setPage(Math.max(Math.min(2, XParamUtils.getInteger(json.remove(DataServiceTag.SERVICE_DEFINED_PAGE))),
                    0));
        }
        if (JSONUtils.hasKey(json, DataServiceTag.SERVICE_DEFINED_APPLICATION))
        {
            ctx.setApplication(XParamUtils.getString(json.remove(DataServiceTag.SERVICE_DEFINED_APPLICATION)));
        }
        if (JSONUtils.hasKey(json, DataServiceTag.SERVICE_DEFINED_DEPEND))
        {
            final String depend = XParamUtils.getString(json.remove(DataServiceTag.SERVICE_DEFINED_DEPEND));
            if (StringUtils.hasLength(depend))
            {
                // The list is split on commas with no trimming, so "a, b" queues a and " b". The
                // service's own name is skipped so it is not queued as its own dependency.
                for (final String dbb : depend.split(","))
                {
                    if (dataSvc.equals(dbb))
                    {
                        continue;
                    }
                    DependUtil.dependQueue(dbb, pctx.getDependency());
                }
            }
        }
        // With a mock tag, the variables go under the tag's name, so several tags for one service
        // keep separate entries.
        if (StringUtils.hasLength(mocktag))
        {
            ctx.getVariables().put(mocktag, json);
        }
        else
        {
            ctx.getVariables().put(dataSvc, json);
        }
    }
}
