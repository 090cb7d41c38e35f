/*
 * Exposes JAX-RS endpoints under /caldpub that list firm calendars, search events and load a
 * single event. The annotation carries no secure value, and each method passes its path or body
 * values straight to the injected PubCDIFactoryBO. A null list or header is replaced with an empty
 * one.
 */
package com.inet.xportal.calendar.restapi;

import com.inet.xportal.calendar.bo.PubCDIFactoryBO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@XPortalRESTfulRequest
@Path("/caldpub")
public class CaldPubRestfulService extends RESTfulServiceMarker {
    @Inject
    private PubCDIFactoryBO factoryBO;

    @Path("/firmshare")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public List<String> firmCalendar() {
        List<String> list = factoryBO.firmCalendar();
        // A null result becomes an empty list, so clients always get a JSON array.
        return list == null ? new ArrayList<String>() : list;
    }

    @Path("/search/{fromdate}/{todate}/{prefix}")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public SearchDTO<CalHeader> queryCalendar(@PathParam("fromdate") long start,
            @PathParam("todate") long end, @PathParam("prefix") String firm, String queryStrings) {
        return factoryBO.queryCalendar(firm, queryStrings, start, end);
    }

    @Path("/read/load/{messageID}")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public CalHeader loadReadMessage(@PathParam("messageID") String uuid, String firm) {
        CalHeader calHeader = factoryBO.loadReadMessage(uuid, firm);
        return calHeader == null ? new CalHeader() : calHeader;
    }

}
