package com.inet.xportal.nosql.web;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.inet.xportal.nosql.web.openapi.CloudOpenApi;
import com.inet.xportal.test.PlatformTestSupport;

import javax.enterprise.context.control.RequestContextController;
import javax.enterprise.inject.spi.CDI;
import javax.servlet.http.HttpServletRequest;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Generic open API, up to the open-API description the REST dispatch should put on the request
 * ("__restful_openapi"): nothing in the tree sets it, so every call ends on the entry's error path.
 */
public class OpenApiTest {

    @Test
    public void openApiGetFailureIsNotAnsweredAsASuccess() throws Exception {
        PlatformTestSupport.platform();
        RequestContextController scope = CDI.current().select(RequestContextController.class).get();
        scope.activate();
        try {
            Dispatcher dispatcher = MockDispatcherFactory.createDispatcher();
            // the host's JSON writer (WildFly's RESTEasy has Jackson's)
            dispatcher.getProviderFactory().registerProvider(JacksonJsonProvider.class);
            dispatcher.getRegistry().addPerRequestResource(CloudOpenApi.class);
            dispatcher.getDefaultContextObjects().put(HttpServletRequest.class,
                    new MockHttpServletRequest(PlatformTestSupport.servletContext(), "GET", "/xportal/smartcloud/restapi/openapi/get"));
            MockHttpResponse response = new MockHttpResponse();
            dispatcher.invoke(MockHttpRequest.get("/openapi/get?q=1"), response);
            // the call fails (no application/service/method described): the caller is told so, as for post
            assertEquals(500, response.getStatus());
        } finally {
            scope.deactivate();
        }
    }

    @Test
    public void openApiPostFailureIsNotAnsweredAsASuccess() throws Exception {
        PlatformTestSupport.platform();
        RequestContextController scope = CDI.current().select(RequestContextController.class).get();
        scope.activate();
        try {
            Dispatcher dispatcher = MockDispatcherFactory.createDispatcher();
            dispatcher.getProviderFactory().registerProvider(JacksonJsonProvider.class);
            dispatcher.getRegistry().addPerRequestResource(CloudOpenApi.class);
            dispatcher.getDefaultContextObjects().put(HttpServletRequest.class,
                    new MockHttpServletRequest(PlatformTestSupport.servletContext(), "POST", "/xportal/smartcloud/restapi/openapi/post"));
            MockHttpResponse response = new MockHttpResponse();
            dispatcher.invoke(MockHttpRequest.post("/openapi/post").contentType("application/json").content("{\"q\":1}".getBytes("UTF-8")), response);
            // the call fails (no application/service/method described): the caller is told so, not given an empty success
            assertEquals(500, response.getStatus());
        } finally {
            scope.deactivate();
        }
    }
}
