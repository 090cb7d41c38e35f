package com.inet.xportal.nosql.web.openapi;

import com.inet.xportal.web.annotation.XPortalRESTfulRequest;

import javax.ws.rs.Path;

/**
 * Classname CloudSecuredOpenApi(安全的开放接口) - com.inet.xportal.nosql.web.openapi
 * 示例:<br/>
 * Post: http://localhost:8080/openapisecured/post
 * Get:  http://localhost:8080/openapisecured/get
 */
@Path("openapisecured")
@XPortalRESTfulRequest(secure = "$community")
public class CloudSecuredOpenApi extends OpenApiService {
}
