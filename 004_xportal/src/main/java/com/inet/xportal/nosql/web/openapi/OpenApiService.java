/*
 * Runs a remote service method chosen by an OpenApiDTO that must already be set in the request
 * attribute "__restful_openapi". GET /get turns the query parameter map into a JSONObject, and
 * POST /post takes the JSON body. Both pass it to openApi, which validates the descriptor, checks
 * roles, adds firmPrefix and organId, and hands it to RpcDiscoveryBO.invoke. A non-null result is
 * converted with JSONUtil, while a null one is answered as an empty JSON object.
 */
package com.inet.xportal.nosql.web.openapi;

import com.inet.xportal.nosql.web.bo.RpcDiscoveryBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.OpenApiDTO;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.StringUtils;

public abstract class OpenApiService extends RESTfulServiceMarker {
    /**
     * Looked up once per instance from the web context bean cache when the service object is
     * built.
     */
    private final RpcDiscoveryBO dicoveryBO = WebContext.INSTANCE.cache().getBean(RpcDiscoveryBO.class);

    /**
     * Invokes the service method described by the request's open-api attribute.
     */
    protected final Object openApi(JSONObject jsonObject) throws Exception {
        OpenApiDTO openApiDTO = (OpenApiDTO) request.getAttribute("__restful_openapi");
        // Application, service and method must all be non-empty; a missing descriptor or any empty
        // part is rejected before the role check.
        if (openApiDTO == null || !StringUtils.hasLength(openApiDTO.getApplication())
                || !StringUtils.hasLength(openApiDTO.getService())
                || !StringUtils.hasLength(openApiDTO.getMethod())) {
            throw new Exception("Bad request");
        }
        // Role checking applies only when the descriptor lists roles; null or empty roles go
        // straight to the invocation.
        if (openApiDTO.getRoles() != null && openApiDTO.getRoles().length > 0) {//roles access
            if (!SecurityUtil.matchedRoles(SecurityUtil.getSubject(), "smartcloud", getFirmPrefix(), openApiDTO.getRoles())) {
                logger.warn("The request is not authenticated with {} role(s)", openApiDTO.getRoles());
                throw new UnauthorizedException("Access denied!");
            }
        }
        // These overwrite any firmPrefix or organId keys sent by the client, so the target method
        // sees the server-side values.
        jsonObject.put("firmPrefix", getFirmPrefix());
        jsonObject.put("organId", getOrganId());
        // The target receives exactly two arguments: the enriched JSON and the descriptor's
        // syntax.
        return dicoveryBO.invoke(getFirmPrefix(), openApiDTO.getApplication(), openApiDTO.getService(),
                openApiDTO.getMethod(), new Object[]{jsonObject, openApiDTO.getSyntax()});
    }

    /**
     * 根据<b>url</b>中的参数来进行查询.
     */
    @GET
    @Path("/get")
    @Produces({"application/json"})
    public Object query() {
        Object result = new JSONObject();
        // Servlet parameter values are String arrays, so ?id=5 reaches the target as {"id":["5"]},
        // not {"id":"5"}.
        final Map jsonObject = request.getParameterMap();
        // Any failure, access denial included, is logged and answered as an error, as for post.
        try {
            Object rs = openApi(JSONObject.fromObject(jsonObject));
            if (rs != null) {
                result = JSONUtil.getJSONObject(rs);
            }
        } catch (Throwable e) {
            logger.warn("Query request {} fail.", getUriPath(), e);
            throw new WebApplicationException(e);
        }
        return result;
    }

    /**
     * 根据<b>http request body</b>中的参数来进行查询.
     */
    @POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({"application/json"})
    public Object post(JSONObject jsonObject) {
        Object result = new JSONObject();
        try {
            Object rs = openApi(jsonObject);
            if (rs != null) {
                result = JSONUtil.getJSONObject(rs);
            }
        } catch (Throwable e) {
            logger.warn("Post request {} fail.", getUriPath(), e);
            throw new WebApplicationException(e);
        }
        return result;
    }

}
