/*
 * Runs the REST resources in an in-memory RESTEasy dispatcher instead of a servlet container. Each
 * test starts the platform and opens a CDI request scope by hand. It then registers one resource
 * class and checks the status and body of a mock response. The scope is deactivated in finally, so
 * a failing assertion does not leave it active for the next test.
 */
package com.inet.xportal.web.restapi;

import static org.junit.Assert.assertEquals;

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

/** The REST host's resources under RESTEasy: a path segment is echoed back, an unknown path is not found, a posted edxml is sent back. */
public class RestApiHostTest {

    @Test
    public void noneProtectedResourceEchoesThePath() throws Exception {
        PlatformTestSupport.platform();
        // the request scope the container opens for each request
        RequestContextController scope = CDI.current().select(RequestContextController.class).get();
        scope.activate();
        try {
            invoke();
        } finally {
            scope.deactivate();
        }
    }

    @Test
    public void edxmlDownloadSendsThePostedDocumentBack() throws Exception {
        PlatformTestSupport.platform();
        RequestContextController scope = CDI.current().select(RequestContextController.class).get();
        scope.activate();
        try {
            Dispatcher dispatcher = MockDispatcherFactory.createDispatcher();
            // A per-request resource is created anew on each invoke, so no resource state carries
            // from one request to the next.
            dispatcher.getRegistry().addPerRequestResource(CloudRestTestAPI.class);
            MockHttpResponse response = new MockHttpResponse();
            // The body is posted as UTF-8 bytes, and the same text must come back with status 200.
            dispatcher.invoke(MockHttpRequest.post("/downloadtest/edxml").content("<edXML>letter</edXML>".getBytes("UTF-8")), response);
            assertEquals(200, response.getStatus());
            assertEquals("<edXML>letter</edXML>", response.getContentAsString());
        } finally {
            scope.deactivate();
        }
    }

    private void invoke() throws Exception {
        Dispatcher dispatcher = MockDispatcherFactory.createDispatcher();
        dispatcher.getRegistry().addPerRequestResource(CloudNoneRestTestAPI.class);
        // A mock servlet request is registered so that any @Context HttpServletRequest the
        // resource asks for gets filled; its URI carries the /xportal/smartcloud/restapi prefix,
        // which the dispatcher path leaves out.
        dispatcher.getDefaultContextObjects().put(HttpServletRequest.class,
                new MockHttpServletRequest(PlatformTestSupport.servletContext(), "GET", "/xportal/smartcloud/restapi/noneprotected/getdata/t037"));
        MockHttpResponse response = new MockHttpResponse();
        dispatcher.invoke(MockHttpRequest.get("/noneprotected/getdata/t037"), response);
        assertEquals(200, response.getStatus());
        assertEquals("t037", response.getContentAsString());

        MockHttpResponse missing = new MockHttpResponse();
        // The same prefix without the getdata segment matches no resource method, so RESTEasy
        // answers 404.
        dispatcher.invoke(MockHttpRequest.get("/noneprotected/t037"), missing);
        assertEquals(404, missing.getStatus());
    }
}
