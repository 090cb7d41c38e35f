/*
 * A GET endpoint under /noneprotected that prints the firm prefix, URI path and site from the
 * RESTful context to standard output, then sends back the path segment.
 */
package com.inet.xportal.web.restapi;

import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("/noneprotected")
@XPortalRESTfulRequest(secure = "$community")
public class CloudNoneRestTestAPI extends RESTfulServiceMarker {

    @GET
    @Path("/getdata/{path}")
    @ExposeAnnotation(category = "This is an expose restAPI")
    @Produces("application/json")
    public String getdata(@PathParam("path") String parameter) {
        // Test the RESTful context getter.
        System.out.println("FIRMPREFIX: " + getFirmPrefix());
        System.out.println("URI: " + getUriPath());
        System.out.println(getSite());
        // The path value is returned as is, with no JSON encoding, though the response is declared
        // as application/json.
        return parameter;
    }

}
