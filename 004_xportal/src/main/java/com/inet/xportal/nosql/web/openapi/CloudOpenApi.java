package com.inet.xportal.nosql.web.openapi;

import com.inet.xportal.web.annotation.XPortalRESTfulRequest;

import javax.ws.rs.Path;

/**
 * 绑定url:http://localhost:8080/openapi:
 * 示例:<br/>
 * Post: http://localhost:8080/openapi/post
 * Get:  http://localhost:8080/openapi/get
 */
@Path("openapi")
@XPortalRESTfulRequest
public class CloudOpenApi extends OpenApiService {
}
