/*
 * Builds a Swagger document of the open APIs for one organization and returns it as pretty-printed
 * JSON. biz fills in info, base path and host, then adds one operation per scanned data-service
 * class that carries the four required annotations. After that it adds one operation per entry
 * that the subclass returns from queryApi; each entry is turned into a path by apiBuilder and into
 * parameters by paramBuilder. Every operation goes through swaggerMethod, which registers response
 * models, maps parameters to path, header or form parameters, and stores the operation under its
 * path and method. Any failure during the build makes the service return "{}" instead.
 */
package com.inet.xportal.web.swagger.dataservice;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ApiParam;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalOpenApi;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.dataservice.AbstractServiceScanner;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.security.oauth.OAuthApiDTO;
import com.inet.xportal.web.swagger.SwaggerParam;
import com.inet.xportal.web.swagger.reader.ResponseContainerConverter;
import com.inet.xportal.web.swagger.util.Utils;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PathTemplateUtil;
import com.inet.xportal.web.util.ResourceUtil;

import io.swagger.converter.ModelConverters;
import io.swagger.models.Info;
import io.swagger.models.Model;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Response;
import io.swagger.models.Swagger;
import io.swagger.models.parameters.FormParameter;
import io.swagger.models.parameters.HeaderParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.PathParameter;
import io.swagger.models.parameters.RefParameter;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;
import io.swagger.models.refs.RefType;
import io.swagger.util.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * OpenApi Scanner抽象实现，子类只需要查询Open API和对应的参数
 */
public abstract class OpenApiScannerAbstract<T> extends AbstractServiceScanner {

    /**
     * Shared by all instances; it wraps a response property in a list container when the API
     * returns an array.
     */
    static ResponseContainerConverter RESPONSE_CONTAINER_CONVERTER = new ResponseContainerConverter();

    /**
     * Each element returned becomes one operation, after the scanned classes.
     */
    protected abstract List<T> queryApi(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

    /**
     * src already holds the access_token, user-agent and path-variable parameters; the returned
     * list is used as the operation's parameters.
     */
    protected abstract List<SwaggerParam> paramBuilder(T t, List<SwaggerParam> src);

    /**
     * The returned DTO provides the path, method, content types, response class, array flag and
     * summary.
     */
    protected abstract OAuthApiDTO apiBuilder(T t);

    /**
     * 提供当前开放平台的Swagger定义信息，默认读取swagger.info资源，子类可覆盖
     *
     * @param action 拥有当前数据服务的Action
     * @param params 和数据服务有关的参数信息
     * @return Swagger Info的定义JSON字符串
     */
    protected String swaggerInfo(AbstractBaseAction action, Map<String, Object> params) {
        // The string must parse as a Swagger Info JSON object, because biz converts it with
        // JSONUtils.
        return ResourceUtil.getResourceAsString("swagger.info");
    }

    /**
     * Final, so subclasses can only shape the result through queryApi, paramBuilder, apiBuilder
     * and swaggerInfo.
     */
    @Override protected final WebDataService biz(List<Class<?>> results, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        try {
            logger.debug("Open Api are scaning from {}", results);
            Swagger swagger = new Swagger();
            swagger.setInfo(JSONUtils.toObject(swaggerInfo(action, params), Info.class));
            // For example, web context "ctx" and firm prefix "f1" give the base path
            // "/ctx/f1/oauth2/v2/api".
            swagger.setBasePath(new StringBuilder().append("/").append(WebContext.INSTANCE.cache().getWebContext()).append("/").append(action.getFirmPrefix())
                    .append("/oauth2/v2/").append("api").toString());
            swagger.setHost(WebContext.INSTANCE.cache().getDomainPath());
            //动作扫描的Open API信息
            if (!CollectionUtils.isEmpty(results)) {
                // The four annotation lookups below are used without null checks, so each class
                // here must carry @Named, @XPortalPageRequest, @XPortalOpenApi and
                // @XPortalDataService, as annotationsMatched requires.
                for (Class<?> clazz : results) {
                    logger.debug("Reading class {}", clazz);
                    Named named = clazz.getAnnotation(Named.class);
                    XPortalPageRequest annotation = clazz.getAnnotation(XPortalPageRequest.class);
                    XPortalOpenApi open = clazz.getAnnotation(XPortalOpenApi.class);
                    XPortalDataService dataservice = clazz.getAnnotation(XPortalDataService.class);
                    // Classes served by the file upload action always consume multipart/form-data,
                    // whatever @XPortalOpenApi declares.
                    boolean upload = "com.inet.xportal.web.action.FileUploadAction".equals(annotation.action());
                    // An empty open API path falls back to the page request URI.
                    String path = StringUtils.hasLength(open.path()) ? open.path() : annotation.uri();
                    // Scanned classes are always exposed as "post" operations.
                    OAuthApiDTO oAuthApiDTO = new OAuthApiDTO(path, named.value(), "",
                            dataservice.description(), dataservice.roles(), open.responseClzz(), open.array(),
                            upload ? "multipart/form-data" : open.consumes(), open.produces(), "post");
                    // Each declared @ApiParam is appended as a form-data parameter after the
                    // standard ones.
                    List<SwaggerParam> params0 = paramInitiate(path);
                    for (ApiParam param : open.parameters())
                        params0.add(new SwaggerParam(param.name(), param.type(), "formData", param.required(), param.descriptioon()));
                    swaggerMethod(swagger, oAuthApiDTO.getPath(), oAuthApiDTO.getResponseClzz(), oAuthApiDTO, oAuthApiDTO.isArray(), oAuthApiDTO.getDescription(), params0);
                }
            }
            // Runs after the scanned classes, so an entry with the same path and method replaces
            // the operation a scanned class created.
            for (T t : queryApi(action, params)) {
                OAuthApiDTO oAuthApiDTO = apiBuilder(t);
                List<SwaggerParam> params0 = paramBuilder(t, paramInitiate(oAuthApiDTO.getPath()));
                swaggerMethod(swagger, oAuthApiDTO.getPath(), oAuthApiDTO.getResponseClzz(),
                        oAuthApiDTO, oAuthApiDTO.isArray(), oAuthApiDTO.getDescription(), params0);
            }
            // Works on a copy so the shared Swagger mapper keeps its settings; empty JSON arrays
            // are left out of the output.
            ObjectMapper objectMapper = Json.mapper().copy();
            objectMapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false);
            ObjectWriter util = objectMapper.copy().writer(new DefaultPrettyPrinter());
            return new ObjectWebDataservice<String>(util.writeValueAsString(swagger));
        } catch (Throwable e) {
            logger.warn("Parsing data error", e);
            return new ObjectWebDataservice<String>("{}");
        }
    }

    /**
     * 参数的初始化
     *
     * @param path OpenApi请求路径
     * @return 初始化参数
     */
    private List<SwaggerParam> paramInitiate(String path) {
        // Every operation starts with a required access_token form field and a user-agent header.
        List<SwaggerParam> params = new ArrayList<SwaggerParam>();
        params.add(new SwaggerParam("access_token", "string", "formData", true, "Access token"));
        params.add(new SwaggerParam("user-agent", "string", "header", true, "Organization agent"));
        // Each template variable becomes a required string path parameter that uses its own name
        // as description; for example, if the variables of a path are [id], one path parameter
        // "id" is added.
        List<String> variables = PathTemplateUtil.variables(path);
        if (!CollectionUtils.isEmpty(variables))
            for (String item : variables) params.add(new SwaggerParam(item, "string", "path", true, item));
        return params;
    }

    /**
     * API组装
     *
     * @param swagger  swagger
     * @param path     path
     * @param aClass   返回参数
     * @param api      oAuthApiRegister
     * @param isList   true 返回对象列表
     * @param desc     描述
     * @param paramDto params
     */
    private void swaggerMethod(Swagger swagger, String path, Class<?> aClass, OAuthApiDTO api, boolean isList, String desc, List<SwaggerParam> paramDto) {
        // Only status 200 responses are produced here; other outcomes are left to the default
        // response below.
        final int STATUS_CODE = 200;
        Operation op = new Operation();
        op.produces(api.getProduces());
        op.consumes(api.getConsumes());
        op.summary(desc);
        // Simple types become an inline schema; when no property can be read, no response is set
        // here.
        if (ClazzUtils.primitive(aClass)) {
            Property property = ModelConverters.getInstance().readAsProperty(aClass);
            if (property != null) {
                Property schema = RESPONSE_CONTAINER_CONVERTER.withResponseContainer(isList ? "list" : null, property);
                op.response(STATUS_CODE, new Response().description("successful operation").schema(schema));
            }
        } else if (!aClass.equals(Void.class) && !aClass.equals(Void.TYPE) && !aClass.equals(javax.ws.rs.core.Response.class)) {
            Map<String, Model> map = ModelConverters.getInstance().read(aClass);
            // An empty model map means the class has no model of its own, so its property schema
            // is used inline.
            if (map.isEmpty()) {
                Property p = ModelConverters.getInstance().readAsProperty(aClass);
                op.response(STATUS_CODE, new Response().description("successful operation").schema(p));
            } else {
                // Each key sets the 200 response again, so the last key in the map's iteration
                // order decides the schema, while every model is still registered.
                for (String key : map.keySet()) {
                    Property schema = RESPONSE_CONTAINER_CONVERTER.withResponseContainer(isList ? "list" : null, new RefProperty().asDefault(key));
                    op.response(STATUS_CODE, new Response().description("successful operation").schema(schema));
                    swagger.model(key, map.get(key));
                }
            }
        }
        // Nested models reachable from the class are registered too, for simple types as well.
        if (!aClass.equals(javax.ws.rs.core.Response.class)) {
            for (Map.Entry<String, Model> entry : Utils.readAllModels(aClass).entrySet())
                swagger.model(entry.getKey(), entry.getValue());
        }
        if (!CollectionUtils.isEmpty(paramDto)) {
            for (SwaggerParam item : paramDto) {
                Parameter param1 = null;
                // in is compared without regard to case, and any value other than path or header
                // becomes a form parameter.
                if ("path".equalsIgnoreCase(item.getIn())) {
                    param1 = new PathParameter();
                    param1.setRequired(item.isRequired());
                    param1.setName(item.getName());
                    param1.setIn("path");
                    param1.setDescription(item.getDescription());
                    ((PathParameter) param1).setType(item.getType().toString());
                } else if ("header".equalsIgnoreCase(item.getIn())) {
                    param1 = new HeaderParameter();
                    param1.setName(item.getName());
                    param1.setIn("header");
                    param1.setDescription(item.getDescription());
                    ((HeaderParameter) param1).setType(item.getType().toString());
                } else {
                    param1 = new FormParameter();
                    param1.setRequired(item.isRequired());
                    param1.setName(item.getName());
                    param1.setIn("formData");
                    param1.setDescription(item.getDescription());
                    ((FormParameter) param1).setType(item.getType().toString());
                }
                // A document-level parameter with the same name and location is referenced by the
                // internal parameter prefix plus its name instead of being repeated inline.
                if (hasCommonParameter(swagger, param1)) {
                    op.parameter(new RefParameter(RefType.PARAMETER.getInternalPrefix() + param1.getName()));
                } else {
                    op.parameter(Utils.replaceArrayModelForOctetStream(op, param1));
                }
            }
        }
        // Ensures each operation has at least one response when no 200 schema was set.
        if (op.getResponses() == null) op.defaultResponse(new Response().description("successful operation"));
        // Operations on one path share a Path object, so different methods coexist; the same
        // method replaces the earlier operation.
        Path p = swagger.getPath(path);
        if (p == null) {
            p = new Path();
            swagger.path(path, p);
        }
        p.set(api.getMethod(), op);
    }

    private boolean hasCommonParameter(Swagger swagger, Parameter param) {
        // Looks up document-level parameters by name only; the location must also match to count
        // as the same parameter.
        Parameter parameter = swagger.getParameter(param.getName());
        return parameter != null && param.getIn().equals(parameter.getIn());
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final String serviceKey() {
        // Uses the organization id of the current action as the service key.
        return action.getOrganId();
    }

    /**
     * {@inheritDoc}
     */
    @Override protected boolean annotationsMatched(Class<?> candidate) {
        // All four annotations are required because biz reads each of them.
        return candidate.isAnnotationPresent(Named.class)
                && candidate.isAnnotationPresent(XPortalPageRequest.class)
                && candidate.isAnnotationPresent(XPortalOpenApi.class)
                && candidate.isAnnotationPresent(XPortalDataService.class);
    }

    @Override protected ServiceScanManager.IServiceMatched serviceMatched() {
        return new ServiceScanManager.IServiceMatched() {
            /**
             * {@inheritDoc}
             */
            @Override public boolean serviceMatched(Class<?> candidate) {
                // A candidate must both extend DataServiceMarker and carry the annotations that
                // annotationsMatched checks.
                return ClazzUtils.isExtendedFrom(candidate, DataServiceMarker.class) && annotationsMatched(candidate);
            }
        };
    }

}
